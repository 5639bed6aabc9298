/*
 * Walks the user through creating a workbook from the open project. It checks for a project SDK
 * and project files, then asks in turn for a name, for packages when none are stored, and for a
 * notebook when the project has any, filling a CreateDataloreWorkbookActionHandler as it goes.
 * Cancelling any dialog ends the flow without a message. The creation itself runs on a pooled
 * thread and reports either the new workbook's URL or a failure through a notification.
 */
package com.jetbrains.intellij.datalore.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.intellij.datalore.DataloreBundle.message
import com.jetbrains.intellij.datalore.actions.handlers.CreateDataloreWorkbookActionHandler
import com.jetbrains.intellij.datalore.forms.IPythonNotebookSelector
import com.jetbrains.intellij.datalore.forms.PackageList
import com.jetbrains.intellij.datalore.forms.WorkbookNameDialog
import com.jetbrains.intellij.datalore.models.PackageItem
import com.jetbrains.intellij.datalore.models.notebooks.DataloreWorkbookSheet
import com.jetbrains.intellij.datalore.services.IPythonService
import com.jetbrains.intellij.datalore.services.PackageService
import com.jetbrains.intellij.datalore.services.ProjectService
import com.jetbrains.intellij.datalore.util.NotificationUtil

@Suppress("ComponentNotRegistered")
class CreateDataloreWorkbookAction : AuthorizedAction() {

    companion object {
        private val LOG = Logger.getInstance(CreateDataloreWorkbookAction::class.java)
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project
        if (project != null) {
            exportProject(project)
        }
    }

    /**
     * With no project SDK the method returns without any message; only an empty file list produces
     * a popup.
     */
    private fun exportProject(project: Project) {
        val projectService = ProjectService.getInstance(project)
        val sdk = ProjectService.getInstance(project).projectSdk
        if (sdk != null) {
            // Flushes unsaved editor changes to disk before the project files are gathered.
            ProjectService.saveAllFiles()
            val projectFiles = projectService.projectFiles
            if (projectFiles.isEmpty()) {
                NotificationUtil.fireTextPopup(
                        project,
                        message("datalore.create_workbook.not_available.title"),
                        message("datalore.create_workbook.not_available.text"))
                        .showCenteredInCurrentWindow(project)
                return
            }

            val handler = CreateDataloreWorkbookActionHandler(project)

            // A cancelled name dialog yields null and ends the flow before any other dialog opens.
            val name = this.nameDialog(project)
            if (name != null) {
                handler.name = name

                val packagesDialog = PackageService.getInstance(project)

                // Stored packages are reused as they are. The selector opens only when none are
                // saved, and its result is written to PackageService before the notebook step, so
                // it is kept even if the user cancels later.
                if (packagesDialog.activePackages.isEmpty()) {
                    val activePackages = this.packageDialog(project, sdk)
                    if (activePackages != null) {
                        packagesDialog.activePackages = activePackages
                    } else {
                        return
                    }
                }

                // Projects without notebooks skip this step and leave handler.notebooks unchanged.
                val ipynbFiles = projectService.iPythonNotebookFiles
                if (!ipynbFiles.isEmpty()) {
                    val ipynbSheets = this.notebookDialog(project, ipynbFiles)
                    if (ipynbSheets != null) {
                        handler.notebooks = ipynbSheets
                    } else {
                        return
                    }
                }

                // createWorkbook runs off the UI thread once every dialog has closed, and both
                // outcome notifications are fired from that pooled thread.
                ApplicationManager.getApplication().executeOnPooledThread {
                    val createdWorkbook = handler.createWorkbook()
                    if (createdWorkbook != null) {
                        NotificationUtil.fireOkNotification(
                                project,
                                message("datalore.create_workbook.notification.ok", createdWorkbook.url))
                    } else {
                        fail(project)
                    }
                }
            }
        }
    }

    /**
     * Handles a null result from createWorkbook; no detail about the cause is shown.
     */
    private fun fail(project: Project) {
        NotificationUtil.fireErrorNotification(
                project,
                message("datalore.create_workbook.notification.fail"))
    }

    /**
     * Returns the entered name only when the dialog closed with OK; null signals a cancel.
     */
    private fun nameDialog(project: Project): String? {
        val nameDialog = WorkbookNameDialog(project)
        nameDialog.show()
        return if (nameDialog.isOK) nameDialog.name else null
    }

    /**
     * Passes a creation-specific message to the package selector; null means the dialog was not
     * confirmed.
     */
    private fun packageDialog(project: Project, sdk: Sdk): List<PackageItem>? {
        val packageSelector = PackageList(
                project,
                sdk,
                message("datalore.packages_select.save.during_creation"))
        packageSelector.show()
        return if (packageSelector.isOK) packageSelector.selectedPackages else null
    }

    /**
     * Has three outcomes: null when cancelled, a one-item list when a sheet is generated from the
     * chosen notebook, and an empty list when generateSheet returns null, in which case creation
     * goes on with no sheets.
     */
    private fun notebookDialog(project: Project, notebooks: Collection<VirtualFile>): List<DataloreWorkbookSheet>? {
        val ipynbNotebookSelector = IPythonNotebookSelector(project, notebooks)
        ipynbNotebookSelector.show()
        return if (ipynbNotebookSelector.isOK) {
            val dataloreWorkbookSheet = IPythonService.getInstance()
                    .generateSheet(ipynbNotebookSelector.selectedNotebook)
            if (dataloreWorkbookSheet != null)
                listOf(dataloreWorkbookSheet)
            else
                emptyList()
        } else null
    }
}
