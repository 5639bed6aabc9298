/*
 * Groups the actions for a notebook that is already uploaded, and shows the group for IPython
 * files under the reverse of the upload action's check. That is, it appears when the notebook is
 * uploaded for its owner while signed in, or uploaded by someone while signed out. Signed-in users
 * get the update, open link, copy link and access-rights actions. Signed-out users get a sign-in
 * entry first, then a separator, then the same four actions.
 */
package com.jetbrains.intellij.datalore.actions.publishing

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.intellij.datalore.DataloreBundle
import com.jetbrains.intellij.datalore.services.AuthService
import com.jetbrains.intellij.datalore.services.PublishingService
import com.jetbrains.intellij.datalore.util.COMMON_ICON
import com.jetbrains.intellij.datalore.util.getVirtualFile
import com.jetbrains.intellij.datalore.util.isIPython

class PublishingContextMenuAction : ActionGroup(
    DataloreBundle.message("datalore.publishing.action.context.title"),
    DataloreBundle.message("datalore.publishing.action.context.description"),
    COMMON_ICON
) {
    private val myAuthService = AuthService.getInstance()

    override fun update(e: AnActionEvent) {
        super.update(e)
        val project = e.project ?: return
        val notebook = getVirtualFile(e) ?: return

        e.presentation.setEnabledAndVisible(isIPython(notebook) && shouldShow(project, notebook))
    }

    /**
     * This is the negation of PublishJupyterNotebookAction.shouldShow, so in either sign-in state
     * an IPython notebook gets the upload action or this group, never both.
     */
    private fun shouldShow(project: Project, notebook: VirtualFile): Boolean {
        val publishingService = PublishingService.getInstance(project)
        return if (myAuthService.isPublishedSignedIn) {
            publishingService.isUploadedForOwner(notebook)
        } else {
            publishingService.isUploadedBySomeone(notebook)
        }
    }

    override fun getChildren(e: AnActionEvent?): Array<AnAction> {
        // New action instances are built on every call, and both branches share this array.
        val uploadedActions = arrayOf<AnAction>(
            PublishingUpdateAction(),
            PublishingOpenLinkAction(),
            PublishingCopyLinkAction(),
            PublishingManageAccessRightsAction()
        )
        return if (myAuthService.isPublishedSignedIn) {
            uploadedActions
        } else {
            // The anonymous subclass keeps the no-op doAction, so choosing it runs only the token
            // check and the sign-in flow.
            arrayOf(
                object : AuthorizedPublishingAction(
                    DataloreBundle.message("datalore.publishing.action.sign_in.title"),
                    DataloreBundle.message("datalore.publishing.action.sign_in.description"),
                    COMMON_ICON
                ) {},
                Separator(),
                *uploadedActions
            )
        }
    }
}
