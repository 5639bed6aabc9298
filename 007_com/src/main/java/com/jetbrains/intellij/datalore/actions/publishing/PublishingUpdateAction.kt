/*
 * Pushes the selected notebook to its publication through PublishingUpdateHandler. Because the
 * base class is built with myRequiresHttp set to true, the action is disabled while the file is
 * locked.
 */
package com.jetbrains.intellij.datalore.actions.publishing

import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.intellij.datalore.DataloreBundle.message
import com.jetbrains.intellij.datalore.actions.publishing.handlers.PublishingUpdateHandler
import com.jetbrains.intellij.datalore.services.ProjectService
import com.jetbrains.intellij.datalore.util.UPDATE_ICON

class PublishingUpdateAction : UploadedIPythonAction(
        message("datalore.publishing.action.update.title"),
        message("datalore.publishing.action.update.description"),
        UPDATE_ICON,
        true
) {

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val iPythonFile = getIPythonFile(e) ?: return

        // Saves all files before the handler is created and run, so unsaved editor changes are
        // written out first.
        ProjectService.saveAllFiles()

        PublishingUpdateHandler(project, iPythonFile).handle()
    }

}
