/*
 * Updates a published notebook in two chained background tasks and records cancel, error and
 * success counts for the UPDATE action. handle first fetches the notebook's server status, and it
 * starts update only if PublishingService then holds a state. update calls callUpdate and then
 * re-reads the state to decide between success and failure. Both tasks turn a null service result
 * into NotebookUpdateException, notify and rethrow on deleted-notebook and invalid-token errors,
 * and close their own HTTP client on cancel.
 */
package com.jetbrains.intellij.datalore.actions.publishing.handlers

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.intellij.datalore.DataloreBundle
import com.jetbrains.intellij.datalore.api.InvalidTokenException
import com.jetbrains.intellij.datalore.api.NotExistingNotebookException
import com.jetbrains.intellij.datalore.statistics.DataloreActionsCounterCollector
import com.jetbrains.intellij.datalore.statistics.LoggedActionWithResult
import com.jetbrains.intellij.datalore.util.BackgroundableCancellableTaskWithTimer
import com.jetbrains.intellij.datalore.util.trimInMiddle

import org.apache.http.impl.client.HttpClients

/**
 * Passes the success title, error title and error description to the base handler; the success
 * title uses trimInMiddle's default length and the error title uses 23.
 */
class PublishingUpdateHandler(project: Project, notebook: VirtualFile)
    : PublishingActionWithResultHandler(
        project,
        notebook,
        DataloreBundle.message("datalore.publishing.update.notification.ok.title", trimInMiddle(notebook)),
        DataloreBundle.message("datalore.publishing.update.notification.error.title", trimInMiddle(notebook, 23)),
        DataloreBundle.message("datalore.publishing.update.notification.error.description")) {

    /**
     * Stage one, the status check, only queues a task; update starts from its onSuccess, so handle
     * returns at once.
     */
    override fun handle() {
        // Each stage creates its own client, so cancelling the status check closes only this one.
        val client = HttpClients.createDefault()
        object : BackgroundableCancellableTaskWithTimer(myProject, DataloreBundle.message("datalore.publishing.common.getting_meta.progress")) {

            override fun doRun(indicator: ProgressIndicator) {
                indicator.isIndeterminate = true
                try {
                    // A null status result becomes NotebookUpdateException, the only error type
                    // that onThrowable answers with onFail.
                    if (myPublishingService.fetchAndUpdateNotebookStatus(myNotebook, client) == null) {
                        throw NotebookUpdateException()
                    }
                } catch (e: NotExistingNotebookException) {
                    // This handler has no onNoState hook; it sends the deleted notification and
                    // rethrows, so onSuccess is skipped.
                    fireDeleted()
                    throw e
                } catch (e: InvalidTokenException) {
                    myAuthService.fireInvalidTokenNotification(myProject)
                    throw e
                }
            }

            // Cancelling either stage is counted as a cancel of UPDATE.
            override fun doOnCancel() {
                DataloreActionsCounterCollector.countCancel(LoggedActionWithResult.UPDATE)
                client.close()
            }

            override fun onSuccess() {
                // The base task's onSuccess runs before the state check.
                super.onSuccess()
                val notebookState = myPublishingService.getNotebookState(myNotebook)
                // A missing state after a successful fetch is reported as a deletion, and update
                // is not started; no error is counted on this path.
                if (notebookState == null) {
                    fireDeleted()
                } else {
                    update()
                }
            }

            override fun onThrowable(error: Throwable) {
                // Every failure in stage one counts as an UPDATE error, including deleted-notebook
                // and invalid-token errors, although only NotebookUpdateException leads to onFail.
                DataloreActionsCounterCollector.countError(LoggedActionWithResult.UPDATE)
                if (error is NotebookUpdateException) {
                    onFail()
                }
                super.onThrowable(error)
            }
        }.queue()
    }

    /**
     * Stage two runs callUpdate in its own task and reports the outcome through the inherited
     * onSuccess(state) or onFail.
     */
    internal fun update() {
        val client = HttpClients.createDefault()
        object : BackgroundableCancellableTaskWithTimer(myProject, DataloreBundle.message("datalore.publishing.update.progress", myNotebookTrimmedName)) {

            override fun doRun(indicator: ProgressIndicator) {
                indicator.isIndeterminate = true
                try {
                    // A null from callUpdate is handled the same way as the null fetch result in
                    // stage one.
                    if (myPublishingService.callUpdate(myNotebook, client) == null) {
                        throw NotebookUpdateException()
                    }
                } catch (e: InvalidTokenException) {
                    myAuthService.fireInvalidTokenNotification(myProject)
                    throw e
                } catch (e: NotExistingNotebookException) {
                    fireDeleted()
                    throw e
                }

            }

            override fun doOnCancel() {
                DataloreActionsCounterCollector.countCancel(LoggedActionWithResult.UPDATE)
                client.close()
            }

            override fun onSuccess() {
                super.onSuccess()
                val notebookState = myPublishingService.getNotebookState(myNotebook)
                // The outcome is decided by re-reading the stored state: a null state counts one
                // error and calls onFail, while a present state counts one success and is passed
                // to onSuccess.
                if (notebookState == null) {
                    DataloreActionsCounterCollector.countError(LoggedActionWithResult.UPDATE)
                    onFail()
                } else {
                    DataloreActionsCounterCollector.countSuccess(LoggedActionWithResult.UPDATE)
                    onSuccess(notebookState)
                }
            }

            override fun onThrowable(error: Throwable) {
                // For example, a null from callUpdate counts one error here and shows onFail,
                // while a deleted notebook counts one error but was already notified in doRun.
                DataloreActionsCounterCollector.countError(LoggedActionWithResult.UPDATE)
                if (error is NotebookUpdateException) {
                    onFail()
                }
                super.onThrowable(error)
            }
        }.queue()
    }

    /**
     * Reuses the update error title with myNotebookTrimmedName for the deleted-notebook
     * notification.
     */
    internal fun fireDeleted() {
        myPublishingService.fireNotebookDeletedNotification(
                myNotebook,
                DataloreBundle.message("datalore.publishing.update.notification.error.title", myNotebookTrimmedName)
        )
    }
}
