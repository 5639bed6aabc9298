/*
 * A notification button that copies a link, fixed at construction, to the clipboard and confirms
 * with an OK notification in the given project. The event passed to actionPerformed is not used.
 */
package com.jetbrains.intellij.datalore.actions.publishing.handlers

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.jetbrains.intellij.datalore.DataloreBundle.message
import com.jetbrains.intellij.datalore.util.NotificationUtil.fireOkNotification
import com.jetbrains.intellij.datalore.util.copyToClipboard

class CopyLinkToClipboardAction(private val myProject: Project,
                                private val myLink: String,
                                name: String
) : AnAction(name) {
    override fun actionPerformed(e: AnActionEvent) {
        copyToClipboard(myLink)
        fireOkNotification(myProject, message("datalore.publishing.common_dialog.notification.copied"))
    }
}
