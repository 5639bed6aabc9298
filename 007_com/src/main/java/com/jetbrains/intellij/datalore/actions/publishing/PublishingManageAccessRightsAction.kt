/*
 * Opens access-rights management for the selected notebook by passing the project and file to
 * PublishingManageAccessRightsHandler. The trailing true sets myRequiresHttp in the base class, so
 * the action is also disabled while the publishing service reports the file as locked.
 */
package com.jetbrains.intellij.datalore.actions.publishing

import com.intellij.icons.AllIcons.Actions.Show
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.intellij.datalore.DataloreBundle.message
import com.jetbrains.intellij.datalore.actions.publishing.handlers.PublishingManageAccessRightsHandler

class PublishingManageAccessRightsAction : UploadedIPythonAction(
        message("datalore.publishing.action.manage_access_rights.title"),
        message("datalore.publishing.action.manage_access_rights.description"),
        Show,
        true
) {

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val iPythonFile = getIPythonFile(e) ?: return

        PublishingManageAccessRightsHandler(project, iPythonFile).handle()
    }

}
