/*
 * Opens the selected notebook's published link in the browser through BrowserUtil. Like the copy
 * action, it reads the link from the publishing service's notebook state. When that state is null
 * it does nothing and shows no notification.
 */
package com.jetbrains.intellij.datalore.actions.publishing

import com.intellij.icons.AllIcons.Actions.MoveTo2
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.intellij.datalore.DataloreBundle.message
import com.jetbrains.intellij.datalore.services.PublishingService

class PublishingOpenLinkAction : UploadedIPythonAction(
        message("datalore.publishing.action.open_link.title"),
        message("datalore.publishing.action.open_link.description"),
        MoveTo2
) {

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val iPythonFile = getIPythonFile(e) ?: return

        val state = PublishingService.getInstance(project).getNotebookState(iPythonFile)

        if (state != null) {
            BrowserUtil.browse(state.link)
        }
    }

}
