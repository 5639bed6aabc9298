/*
 * A shared base for publishing handlers that report their outcome as a notification in the
 * Datalore group. Subclasses implement handle and then call onSuccess with the resulting notebook
 * state, or call onFail. The success title, error title and error description are fixed per
 * handler at construction. A success notification carries two follow-up buttons,
 * ManageAccessRightsAction and CopyLinkToClipboardAction, both tied to this project and notebook.
 */
package com.jetbrains.intellij.datalore.actions.publishing.handlers

import com.intellij.notification.Notification
import com.intellij.notification.NotificationListener.UrlOpeningListener
import com.intellij.notification.NotificationType.ERROR
import com.intellij.notification.NotificationType.INFORMATION
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.intellij.datalore.DataloreBundle.message
import com.jetbrains.intellij.datalore.services.AuthService
import com.jetbrains.intellij.datalore.services.PublishingService
import com.jetbrains.intellij.datalore.util.FAIL_ICON
import com.jetbrains.intellij.datalore.util.NotificationUtil.DATALORE_NOTIFICATION_GROUP
import com.jetbrains.intellij.datalore.util.SUCCESS_ICON
import com.jetbrains.intellij.datalore.util.getDisplayTitle
import com.jetbrains.intellij.datalore.util.trimInMiddle

abstract class PublishingActionWithResultHandler(protected val myProject: Project,
                                                 protected val myNotebook: VirtualFile,
                                                 private val mySuccessTitle: String,
                                                 private val myErrorTitle: String,
                                                 private val myErrorDescription: String) {

    /**
     * Both services are looked up once, when the handler is constructed, and subclasses share them
     * through these fields.
     */
    protected val myAuthService = AuthService.getInstance()
    protected val myPublishingService = PublishingService.getInstance(myProject)
    /**
     * A trimmed notebook name for subclasses to use in their messages. It is computed here but
     * never read in this class.
     */
    protected val myNotebookTrimmedName = myNotebook.trimInMiddle()


    abstract fun handle()

    protected fun onSuccess(notebookState: PublishingService.PublishedNotebookState) {
        // The published link is formatted into the description. UrlOpeningListener(false) lets a
        // link in that text be opened on click without expiring the notification.
        val notification = Notification(
                DATALORE_NOTIFICATION_GROUP.getDisplayTitle(),
                SUCCESS_ICON,
                mySuccessTitle,
                null,
                message("datalore.publishing.common.notification.ok.description", notebookState.link),
                INFORMATION,
                UrlOpeningListener(false)
        )

        // The notification itself is passed to this action so that it can hide the balloon and
        // later expire the notification.
        notification.addAction(ManageAccessRightsAction(
                myProject,
                myNotebook,
                notification,
                message("datalore.publishing.common.notification.ok.manage_access_rights")
        ))

        notification.addAction(CopyLinkToClipboardAction(
                myProject,
                notebookState.link,
                message("datalore.publishing.common.notification.ok.copy_link")
        ))

        notification.notify(myProject)
    }

    protected fun onFail() {
        // The error notification has no listener and no actions. It shows only the fixed error
        // title and description.
        val errorNotification = Notification(
                DATALORE_NOTIFICATION_GROUP.getDisplayTitle(),
                FAIL_ICON,
                myErrorTitle,
                null,
                myErrorDescription,
                ERROR,
                null
        )

        errorNotification.notify(myProject)
    }

}
