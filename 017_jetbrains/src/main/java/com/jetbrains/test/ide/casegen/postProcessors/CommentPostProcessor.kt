/*
 * Marks a test method with a "// tms id: <caseId>" line comment and needs no library, so
 * isAvailable is always true. invoke finds the enclosing UAST method, builds the comment through
 * the Java PSI element factory and inserts it within a write command.
 */
package com.jetbrains.test.ide.casegen.postProcessors

import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementFactory
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.casegen.parsers.findItsUMethod
import org.jetbrains.annotations.Nls
import org.jetbrains.uast.sourcePsiElement

class CommentPostProcessor : CasePostProcessor {
  override fun isAvailable(project: Project): Boolean = true

  override fun invoke(project: Project, editor: Editor?, element: PsiElement, caseId: String) {
    // Quietly does nothing when the element is not inside a method or the method has no source
    // PSI.
    val method = element.findItsUMethod() ?: return
    val psiElementFactory = PsiElementFactory.getInstance(project)
    val comment = psiElementFactory.createCommentFromText("// tms id: $caseId", null)
    val methodPsiElement = method.sourcePsiElement ?: return
    WriteCommandAction.runWriteCommandAction(project) {
      // Anchoring on the first child puts the comment at the start of the method's source text.
      methodPsiElement.addBefore(comment, methodPsiElement.children.firstOrNull())
    }
  }

  override fun getName(): @Nls String = TmsBundle.message("casegen.processor.name.comment")
}
