/*
 * Fetches a notebook's published metadata in a cancellable background task and, when that works,
 * opens the share-settings dialog for it. doRun asks PublishingService to fetch and store the
 * status, and onSuccess reads that stored state back from the same service, so the fetch has to
 * run first. A notebook missing on the server triggers the deleted notification and the onNoState
 * hook. An invalid token triggers the auth notification, and a null fetch result ends in an error
 * notification.
 */
package com.jetbrains.intellij.datalore.actions.publishing.handlers

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.intellij.datalore.DataloreBundle
import com.jetbrains.intellij.datalore.api.InvalidTokenException
import com.jetbrains.intellij.datalore.api.NotExistingNotebookException
import com.jetbrains.intellij.datalore.forms.PublishingShareSettingsDialog
import com.jetbrains.intellij.datalore.services.AuthService
import com.jetbrains.intellij.datalore.services.PublishingService
import com.jetbrains.intellij.datalore.util.BackgroundableCancellableTaskWithTimer
import com.jetbrains.intellij.datalore.util.FAIL_ICON
import com.jetbrains.intellij.datalore.util.NotificationUtil
import com.jetbrains.intellij.datalore.util.getDisplayTitle
import com.jetbrains.intellij.datalore.util.isIPython
import com.jetbrains.intellij.datalore.util.trimInMiddle

import org.apache.http.impl.client.HttpClients

/**
 * Open so that subclasses can override onNoState; each instance serves one project and notebook.
 */
open class PublishingManageAccessRightsHandler(
        private val myProject: Project,
        private val myNotebook: VirtualFile
) {
    private val myPublishingService = PublishingService.getInstance(myProject)

    private val myAuthService = AuthService.getInstance()

    fun handle() {
        // Returns without starting a task or creating an HTTP client for files that isIPython
        // rejects.
        if (!isIPython(myNotebook)) {
            return
        }
        // The fetch in doRun and the close in doOnCancel share this one client.
        val client = HttpClients.createDefault()
        object : BackgroundableCancellableTaskWithTimer(myProject, DataloreBundle.message("datalore.publishing.common.getting_meta.progress")) {

            override fun doRun(indicator: ProgressIndicator) {
                indicator.isIndeterminate = true
                try {
                    // A null fetch result is turned into GetMetaException so that onThrowable can
                    // pick it out and show the failure notification.
                    if (myPublishingService.fetchAndUpdateNotebookStatus(myNotebook, client) == null) {
                        throw GetMetaException()
                    }
                } catch (e: NotExistingNotebookException) {
                    // A notebook missing on the server gets the deleted notification and onNoState
                    // here; rethrowing keeps onSuccess from opening the dialog.
                    fireDeleted()
                    onNoState()
                    throw e
                } catch (e: InvalidTokenException) {
                    myAuthService.fireInvalidTokenNotification(myProject)
                    throw e
                }
            }

            override fun doOnCancel() {
                client.close()
            }

            // Reads the state that the fetch just stored; a null here is handled like a deleted
            // notebook.
            override fun onSuccess() {
                val notebookState = myPublishingService.getNotebookState(myNotebook)
                if (notebookState == null) {
                    fireDeleted()
                    onNoState()
                } else {
                    val shareSettingDialog = PublishingShareSettingsDialog(myProject, myNotebook, notebookState)
                    shareSettingDialog.show()
                }
            }

            override fun onThrowable(error: Throwable) {
                // Only GetMetaException gets the generic failure notification, because the
                // deleted-notebook and invalid-token cases already notified in doRun;
                // super.onThrowable still receives every error.
                if (error is GetMetaException) {
                    onFail()
                }
                super.onThrowable(error)
            }
        }.queue()
    }

    // Called when the notebook has no published state; subclasses may react to it.
    protected open fun onNoState() {

    }

    /**
     * Error notification whose title carries the notebook name shortened by trimInMiddle.
     */
    internal fun onFail() {
        Notification(
                getDisplayTitle(NotificationUtil.DATALORE_NOTIFICATION_GROUP),
                FAIL_ICON,
                DataloreBundle.message("datalore.publishing.manage_access_rights.notification.error.title", trimInMiddle(myNotebook, 23)),
                null,
                DataloreBundle.message("datalore.publishing.common.notification.getting_meta.fail"),
                NotificationType.ERROR,
                null).notify(myProject)
    }

    internal fun fireDeleted() {
        myPublishingService.fireNotebookDeletedNotification(
                myNotebook,
                DataloreBundle.message("datalore.publishing.manage_access_rights.notification.error.title", trimInMiddle(myNotebook, 23))
        )
    }
}
