/*
 * Opens the settings dialog on TmsSettingsConfigurable. It uses the event's project, or the
 * default project when there is none, so the dialog also opens outside any project. Being
 * DumbAware, the action stays available while indexing runs.
 */
package com.jetbrains.test.ide.tms.settings.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.test.ide.tms.settings.TmsSettingsConfigurable

class TmsSettingsAction : AnAction(), DumbAware {

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: ProjectManager.getInstance().defaultProject
        showDialog(project)
    }

    private fun showDialog(project: Project) {
        ShowSettingsUtil.getInstance().showSettingsDialog(project, TmsSettingsConfigurable::class.java)
    }
}
