/*
 * A test-only action that shows the editor experience survey notification on demand, passing
 * `force = true` so it is requested regardless of the survey's usual conditions.
 */
package com.jetbrains.thinclient.feedback

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import org.jetbrains.annotations.TestOnly

@TestOnly
internal class ShowEditorExperienceSurveyAction : DumbAwareAction() {

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    // The action is hidden without a project, which lets `actionPerformed` rely on `e.project!!`.
    e.presentation.isEnabledAndVisible = e.project != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    val survey = EditorExperienceSurvey()
    survey.showNotification(e.project!!, force = true)
  }

}
