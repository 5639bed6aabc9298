/*
 * Adds a JUnit Jupiter @Tag annotation whose value is the case id to the test method that encloses
 * a PSI element. It is offered only when the Tag class resolves among the project's libraries.
 * invoke resolves the method through UAST, builds an annotation request, and applies each
 * add-annotation intention the JVM factories return inside a single write command.
 */
package com.jetbrains.test.ide.casegen.postProcessors

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.jam.JavaLibraryUtils
import com.intellij.lang.jvm.JvmModifiersOwner
import com.intellij.lang.jvm.actions.JvmElementActionFactories
import com.intellij.lang.jvm.actions.annotationRequest
import com.intellij.lang.jvm.actions.stringAttribute
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.test.ide.casegen.parsers.findItsUMethod
import org.jetbrains.annotations.Nls

class JUnitPlatformPostProcessor : CasePostProcessor {
  override fun isAvailable(project: Project): Boolean {
    return JavaLibraryUtils.hasLibraryClass(project, FQN_TAG)
  }

  override fun invoke(project: Project, editor: Editor?, element: PsiElement, caseId: String) {
    // Fails with IllegalStateException naming the element when no enclosing method exists.
    val elementUMethod = checkNotNull(element.findItsUMethod()) { "Can't find proper method of $element" }
    // The UAST method's Java PSI view is the modifier owner that the action factories take.
    val context = elementUMethod.javaPsi as JvmModifiersOwner

    val request = annotationRequest(
      FQN_TAG,
      stringAttribute(VALUE_ATTRIBUTE, caseId),
    )
    val actions: List<IntentionAction> = JvmElementActionFactories.createAddAnnotationActions(context, request)

    WriteCommandAction.runWriteCommandAction(project) {
      actions.forEach {
        // Each action is applied to the element's file; the editor passed along may be null.
        it.invoke(project, editor, element.containingFile)
      }
    }
  }

  override fun getName(): @Nls String = "JUnit Platform @Tag"

  companion object {
    private const val FQN_TAG = "org.junit.jupiter.api.Tag"
    private const val FQN_TAGS = "org.junit.jupiter.api.Tags"
    private const val VALUE_ATTRIBUTE = "value"
  }
}
