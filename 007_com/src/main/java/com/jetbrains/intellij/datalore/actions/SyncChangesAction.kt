/*
 * Syncs local changes to the workbooks already created for the project: it saves all files and
 * then hands the project to SyncChangesActionHandler.
 */
package com.jetbrains.intellij.datalore.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.intellij.datalore.actions.handlers.SyncChangesActionHandler
import com.jetbrains.intellij.datalore.services.ProjectService
import com.jetbrains.intellij.datalore.services.WorkbookService

class SyncChangesAction : AuthorizedAction() {

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project
        if (project != null) {
            ProjectService.saveAllFiles()
            SyncChangesActionHandler(project).syncWorkbooks()
        }
    }

    /**
     * Enabled only when the user is logged in and WorkbookService records at least one created
     * workbook for this project; with no project the action is disabled.
     */
    override fun isEnabled(e: AnActionEvent): Boolean {
        val project = e.project
        return if (project != null) {
            super.isEnabled(e) && WorkbookService.getInstance(project).createdWorkbooks.isNotEmpty()
        } else false
    }

    companion object {

        private val LOG = Logger.getInstance(SyncChangesAction::class.java)
    }
}
