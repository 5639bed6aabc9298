/*
 * Tags the test method that encloses a PSI element with an Allure @Issue annotation whose value is
 * the case id. isAvailable offers it only when the Allure class resolves among the project's
 * libraries. invoke climbs to the enclosing UAST method, asks the JVM action factories for
 * add-annotation intentions, and runs them inside one write command.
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

class AllurePostProcessor : CasePostProcessor {
  override fun isAvailable(project: Project): Boolean {
    return JavaLibraryUtils.hasLibraryClass(project, ALLURE_MARKER_CLASS)
  }

  override fun invoke(project: Project, editor: Editor?, element: PsiElement, caseId: String) {
    // Throws IllegalStateException naming the element when it sits outside any method.
    val elementUMethod = checkNotNull(element.findItsUMethod()) { "Can't find proper method of $element" }
    val context = elementUMethod.javaPsi as JvmModifiersOwner

    val request = annotationRequest(
      FQN_ISSUE,
      stringAttribute(VALUE_ATTRIBUTE, caseId),
    )
    // Each returned intention is run below; an empty list leaves the method unchanged.
    val actions: List<IntentionAction> = JvmElementActionFactories.createAddAnnotationActions(context, request)

    // PSI edits must run in a write command, which also makes the change one undoable step.
    WriteCommandAction.runWriteCommandAction(project) {
      actions.forEach {
        it.invoke(project, editor, element.containingFile)
      }
    }
  }

  override fun getName(): @Nls String = "Allure @Issue"

  companion object {
    private const val FQN_ISSUE = "io.qameta.allure.Issue"
    private const val FQN_ISSUES = "io.qameta.allure.Issues"
    private const val VALUE_ATTRIBUTE = "value"
    private const val ALLURE_MARKER_CLASS = "io.qameta.allure.Allure"
  }
}
