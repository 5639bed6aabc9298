/*
 * A notification button that opens access-rights management for a notebook directly from a
 * publishing result notification.
 */
package com.jetbrains.intellij.datalore.actions.publishing.handlers

import com.intellij.notification.Notification
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class ManageAccessRightsAction(private val myProject: Project,
                               private val myNotebook: VirtualFile,
                               private val myNotification: Notification,
                               name: String
) : AnAction(name) {
    override fun actionPerformed(e: AnActionEvent) {
        // The balloon is hidden before the handler runs. If the handler calls onNoState, the
        // anonymous subclass expires the whole notification, so a notebook with no publishing
        // state stops offering these buttons.
        myNotification.hideBalloon()
        val handler = object : PublishingManageAccessRightsHandler(myProject, myNotebook) {
            override fun onNoState() {
                myNotification.expire()
            }
        }
        handler.handle()
    }
}
