/*
 * Uploads a notebook to the publishing service, but only when the service has no state for it yet.
 * handle looks up that state on a pooled thread, then switches to the UI thread with invokeAndWait
 * to run upload. upload may ask the user to confirm in a dialog and then queues a cancellable
 * background task. That task sends the notebook over its own HTTP client and stores the returned
 * metadata. Afterwards it reads the state again to choose success or failure, and records each
 * outcome in the action statistics.
 */
package com.jetbrains.intellij.datalore.actions.publishing.handlers

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.intellij.datalore.DataloreBundle
import com.jetbrains.intellij.datalore.api.InvalidTokenException
import com.jetbrains.intellij.datalore.config.PluginConfig
import com.jetbrains.intellij.datalore.forms.PublishingUploadDialog
import com.jetbrains.intellij.datalore.statistics.DataloreActionsCounterCollector
import com.jetbrains.intellij.datalore.statistics.LoggedActionWithResult
import com.jetbrains.intellij.datalore.util.BackgroundableCancellableTaskWithTimer
import com.jetbrains.intellij.datalore.util.trimInMiddle
import org.apache.http.impl.client.HttpClients

class PublishingUploadHandler(project: Project, notebook: VirtualFile) :
    PublishingActionWithResultHandler(
        project,
        notebook,
        DataloreBundle.message("datalore.publishing.upload.notification.ok.title", trimInMiddle(notebook)),
        DataloreBundle.message("datalore.publishing.upload.notification.error.title", trimInMiddle(notebook, 23)),
        DataloreBundle.message("datalore.publishing.upload.notification.error.description")
    ) {
    /**
     * The config is fetched once, when the handler is built, but showUploadDialog is read again on
     * every upload call.
     */
    private val myPluginConfig: PluginConfig = PluginConfig.getInstance()

    /**
     * If the notebook already has state, nothing happens. An InvalidTokenException is counted as
     * an upload error and leads to the invalid-token notification.
     */
    override fun handle() {
        ApplicationManager.getApplication().executeOnPooledThread {
            try {
                val state = myPublishingService.getNotebookState(myNotebook)
                if (state == null) {
                    // invokeAndWait runs upload on the UI thread, which the modal dialog needs,
                    // and blocks this pooled thread until upload returns.
                    ApplicationManager.getApplication().invokeAndWait(this::upload)
                }
            } catch (e: InvalidTokenException) {
                DataloreActionsCounterCollector.countError(LoggedActionWithResult.UPLOAD)
                myAuthService.fireInvalidTokenNotification(myProject)
            }

        }
    }

    fun upload() {
        // When the flag is off, no dialog is shown. If the user cancels the dialog, the cancel is
        // counted and the method returns before any HTTP client is created.
        if (myPluginConfig.showUploadDialog) {
            val uploadDialog = PublishingUploadDialog(myProject, myNotebook)
            val ok = uploadDialog.showAndGet()
            if (!ok) {
                DataloreActionsCounterCollector.countCancel(LoggedActionWithResult.UPLOAD)
                return
            }
        }

        // This client belongs to this upload alone, so doOnCancel can close it without touching
        // the shared global client.
        val client = HttpClients.createDefault()

        object : BackgroundableCancellableTaskWithTimer(
            myProject,
            DataloreBundle.message("datalore.publishing.upload.progress", myNotebookTrimmedName)
        ) {
            override fun doRun(indicator: ProgressIndicator) {
                indicator.isIndeterminate = true
                try {
                    val response = myPublishingService.callUpload(myNotebook, false, client)
                    // A null response means the upload failed without an exception. Turning it
                    // into UploadFailedException sends it through onThrowable, which then calls
                    // onFail.
                    if (response == null) {
                        throw UploadFailedException()
                    }
                    myPublishingService.updateNotebookMapping(myNotebook, response.notebookMeta)
                } catch (e: InvalidTokenException) {
                    myAuthService.fireInvalidTokenNotification(myProject)
                    // The exception is rethrown after the notification, so the task still ends in
                    // onThrowable and is counted as an error.
                    throw e
                }
            }

            override fun doOnCancel() {
                DataloreActionsCounterCollector.countCancel(LoggedActionWithResult.UPLOAD)
                client.close()
            }

            override fun onSuccess() {
                super.onSuccess()

                // Success is judged by reading the state again after the mapping update, not by
                // the response alone. If the state is still missing, the upload is counted as an
                // error.
                val notebookState = myPublishingService.getNotebookState(myNotebook)
                if (notebookState == null) {
                    DataloreActionsCounterCollector.countError(LoggedActionWithResult.UPLOAD)
                    onFail()
                } else {
                    DataloreActionsCounterCollector.countSuccess(LoggedActionWithResult.UPLOAD)
                    onSuccess(notebookState)
                }
            }

            override fun onThrowable(error: Throwable) {
                DataloreActionsCounterCollector.countError(LoggedActionWithResult.UPLOAD)
                // Only UploadFailedException leads to onFail here. Every throwable, this one
                // included, is still passed on to the superclass handler.
                if (error is UploadFailedException) {
                    onFail()
                }
                super.onThrowable(error)
            }

        }.queue()
    }
}
