/*
 * Opens the settings dialog on CodeWithMeConfigurable for the event's project, under the same
 * project gate as the other CWMAction subclasses.
 */
package com.jetbrains.rd.platform.codeWithMe.toolbar

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.DumbAware
import com.intellij.ui.ExperimentalUI
import com.jetbrains.rd.platform.codeWithMe.options.CodeWithMeConfigurable

class CWMOpenSettingsAction : CWMAction(), DumbAware {

  override fun actionPerformed(e: AnActionEvent) {
    if (CWMAction.handlers == null) return
    val project = e.project ?: return
    ShowSettingsUtil.getInstance().showSettingsDialog(project, CodeWithMeConfigurable::class.java)
  }

  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    // Runs the inherited project gate first. It then drops the icon in the new UI and restores the
    // template icon otherwise.
    super.update(e)
    e.presentation.icon = if (ExperimentalUI.isNewUI()) null else templatePresentation.icon
  }
}
