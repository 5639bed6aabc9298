/*
 * Uploads the selected IPython notebook for publishing once sign-in succeeds. update shows the
 * action only when the notebook is not yet uploaded: for its owner when signed in, or by anyone
 * when signed out. It also keeps the action disabled while the publishing service has the notebook
 * locked. doAction saves all files and then passes the notebook to PublishingUploadHandler.
 */
package com.jetbrains.intellij.datalore.actions.publishing

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.intellij.datalore.DataloreBundle
import com.jetbrains.intellij.datalore.actions.publishing.handlers.PublishingUploadHandler
import com.jetbrains.intellij.datalore.services.AuthService
import com.jetbrains.intellij.datalore.services.ProjectService
import com.jetbrains.intellij.datalore.services.PublishingService
import com.jetbrains.intellij.datalore.util.UPLOAD_ICON
import com.jetbrains.intellij.datalore.util.getVirtualFile
import com.jetbrains.intellij.datalore.util.isIPython

class PublishJupyterNotebookAction : AuthorizedPublishingAction(
    DataloreBundle.message("datalore.publishing.action.upload.title"),
    DataloreBundle.message("datalore.publishing.action.upload.description"),
    UPLOAD_ICON
) {
    private val myAuthService = AuthService.getInstance()

    override fun update(e: AnActionEvent) {
        super.update(e)
        // With no project or file, the presentation is left exactly as super.update set it.
        val project = e.project ?: return
        val notebook = getVirtualFile(e) ?: return
        val publishingService = PublishingService.getInstance(project)

        e.presentation.apply {
            setEnabledAndVisible(isIPython(notebook) && shouldShow(project, notebook))
            // isEnabled is read after setEnabledAndVisible, so a locked notebook keeps the action
            // visible but disabled.
            isEnabled = isEnabled && !publishingService.isLocked(notebook)
        }
    }

    private fun shouldShow(project: Project, notebook: VirtualFile): Boolean {
        val publishingService = PublishingService.getInstance(project)
        return if (myAuthService.isPublishedSignedIn) {
            !publishingService.isUploadedForOwner(notebook)
        } else {
            !publishingService.isUploadedBySomeone(notebook)
        }
    }

    override fun doAction(e: AnActionEvent) {
        val project = e.project ?: return
        val notebook = getVirtualFile(e) ?: return
        // Files are saved first so that changes still pending in editors are written before the
        // upload handler runs.
        ProjectService.saveAllFiles()
        PublishingUploadHandler(project, notebook).handle()
    }
}
