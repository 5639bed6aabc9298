/*
 * Creates a workbook on the server from a name and a list of sheets, then records it locally.
 * Callers set name and notebooks before calling createWorkbook. On success, the new WorkbookInfo
 * gets sync state and a commit hash, is added to WorkbookService, and is returned.
 */
package com.jetbrains.intellij.datalore.actions.handlers

import com.intellij.openapi.project.Project
import com.jetbrains.intellij.datalore.api.DataloreController
import com.jetbrains.intellij.datalore.models.DataloreCreateWorkbookContext
import com.jetbrains.intellij.datalore.models.DataloreCreateWorkbookResponse
import com.jetbrains.intellij.datalore.models.WorkbookInfo
import com.jetbrains.intellij.datalore.models.notebooks.DataloreWorkbookSheet
import com.jetbrains.intellij.datalore.services.AuthService
import com.jetbrains.intellij.datalore.services.SyncService
import com.jetbrains.intellij.datalore.services.WorkbookService

class CreateDataloreWorkbookActionHandler(private val myProject: Project) {
    var name: String? = null
    var notebooks: List<DataloreWorkbookSheet> = emptyList()

    private val myWorkbookService: WorkbookService = WorkbookService.getInstance(myProject)
    private val mySyncService: SyncService = SyncService.getInstance(myProject)

    fun createWorkbook(): WorkbookInfo? {
        // A missing name or a missing token returns null before any request is made.
        val name = this.name ?: return null
        val token = AuthService.getInstance().getToken() ?: return null
        val context = DataloreCreateWorkbookContext.create(myProject, name, notebooks)
        val workbooksMetadata =
            DataloreController.callCreateWorkbook(context, token)

        // A null server reply gives null, and otherwise rootId and fileId come from the parsed
        // reply. Sync state is created before the commit hash is stored, and the workbook is added
        // to WorkbookService last.
        return workbooksMetadata?.let { DataloreCreateWorkbookResponse.fromString(it) }?.run {
            val workbookInfo = WorkbookInfo(rootId, fileId)
            workbookInfo.name = name
            mySyncService.createSync(workbookInfo)
            mySyncService.updateCommitHash(workbookInfo)
            myWorkbookService.addWorkbook(workbookInfo)
            workbookInfo
        }
    }
}
