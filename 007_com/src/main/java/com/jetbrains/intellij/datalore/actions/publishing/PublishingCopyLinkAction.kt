/*
 * Copies the published link of the selected notebook to the clipboard and shows a confirmation
 * notification. Enabling comes from UploadedIPythonAction.update, which limits the action to
 * IPython files that the publishing service reports as uploaded for the owner.
 */
package com.jetbrains.intellij.datalore.actions.publishing

import com.intellij.icons.AllIcons.Actions.Copy
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.intellij.datalore.DataloreBundle.message
import com.jetbrains.intellij.datalore.services.PublishingService
import com.jetbrains.intellij.datalore.util.NotificationUtil.fireOkNotification
import com.jetbrains.intellij.datalore.util.copyToClipboard

class PublishingCopyLinkAction : UploadedIPythonAction(
        message("datalore.publishing.action.copy_link.title"),
        message("datalore.publishing.action.copy_link.description"),
        Copy
) {

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val iPythonFile = getIPythonFile(e) ?: return

        val state = PublishingService.getInstance(project).getNotebookState(iPythonFile)

        // A null notebook state ends the action quietly: nothing is copied and no notification
        // appears.
        if (state != null) {
            copyToClipboard(state.link)
            fireOkNotification(project, message("datalore.publishing.common_dialog.notification.copied"))
        }
    }

}
