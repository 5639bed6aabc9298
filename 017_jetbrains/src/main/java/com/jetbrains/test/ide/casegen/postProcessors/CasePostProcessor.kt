package com.jetbrains.test.ide.casegen.postProcessors

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import org.jetbrains.annotations.Nls

/**
 * Marks the test method containing the given [element] with the id of a created case.
 */
interface CasePostProcessor {
  fun getName(): @Nls String

  fun isAvailable(project: Project): Boolean

  /**
   * caseId becomes the added annotation value or comment text; element must lie inside a method.
   */
  fun invoke(project: Project, editor: Editor?, element: PsiElement, caseId: String)
}
