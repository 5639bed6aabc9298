/*
 * Sends the local changes of each created workbook to the server and reports the outcome as
 * notifications. For each workbook it commits through SyncService, fetches the patches, sends them
 * with the workbook's syncId, and then stores the new commit hash. A final notification counts
 * successes against the total number of workbooks.
 */
package com.jetbrains.intellij.datalore.actions.handlers

import com.intellij.openapi.project.Project
import com.jetbrains.intellij.datalore.DataloreBundle
import com.jetbrains.intellij.datalore.api.DataloreController
import com.jetbrains.intellij.datalore.models.DataloreSyncWorkbookContext
import com.jetbrains.intellij.datalore.services.AuthService
import com.jetbrains.intellij.datalore.services.SyncService
import com.jetbrains.intellij.datalore.services.WorkbookService
import com.jetbrains.intellij.datalore.util.NotificationUtil

class SyncChangesActionHandler(myProject: Project) {
    private val myProject: Project = myProject
    private val mySyncService: SyncService = SyncService.getInstance(myProject)

    fun syncWorkbooks() {
        val workbooks = WorkbookService.getInstance(myProject).createdWorkbooks
        var successSyncCount = 0
        val token = AuthService.getInstance().getToken()
        // Without a token nothing is committed or sent, and the user sees this one error with no
        // summary.
        if (token == null) {
            NotificationUtil.fireErrorNotification(myProject, "You are not logged in")
            return
        }

        for (workbook in workbooks) {
            val isChangesCommitted = mySyncService.commitChanges(workbook)
            if (!isChangesCommitted) {
                NotificationUtil.fireErrorNotification(myProject, "Error while committing changes for " + workbook.name)
                // A failed commit skips the workbook and leaves the success count unchanged.
                continue
            }

            try {
                // Null or empty patches skip the workbook without a message, so an unchanged
                // workbook counts as not synced. For example, with 3 workbooks where 1 is
                // unchanged and 2 are sent, the summary reports 2 against 3.
                val patches = mySyncService.getChanges(workbook) ?: continue

                if (patches.isEmpty()) {
                    continue
                }
                val context = DataloreSyncWorkbookContext.create(workbook.syncId, patches)
                DataloreController.callSyncWorkbook(context, token)

                // The hash is stored only after the call returns, so a RuntimeException thrown
                // while building the context or sending it leaves the old hash in place.
                mySyncService.updateCommitHash(workbook)
                successSyncCount++
            } catch (e: RuntimeException) {
                NotificationUtil.fireErrorNotification(
                    myProject,
                    DataloreBundle.message("datalore.sync_workbook.error_prefix")
                )
            }
        }
        // Zero successes, which includes an empty workbook list, produce a warning instead of the
        // ok message.
        when (successSyncCount) {
            0 -> NotificationUtil.fireWarningNotification(
                myProject,
                DataloreBundle.message("datalore.sync_workbook.notification.no_workbooks_synced")
            )

            else -> NotificationUtil.fireOkNotification(
                myProject,
                DataloreBundle.message(
                    "datalore.sync_workbook.notification.ok",
                    successSyncCount,
                    workbooks.size
                )
            )
        }
    }
}
