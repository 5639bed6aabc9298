/*
 * Base class for actions that work on a notebook already uploaded for publishing. update enables
 * the action only when the event has a project and an IPython file that the publishing service
 * reports as uploaded for the owner. Subclasses fetch the same file again in actionPerformed
 * through getIPythonFile.
 */
package com.jetbrains.intellij.datalore.actions.publishing

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.intellij.datalore.services.PublishingService
import com.jetbrains.intellij.datalore.util.getVirtualFile
import com.jetbrains.intellij.datalore.util.isIPython
import javax.swing.Icon

abstract class UploadedIPythonAction(name: String,
                                     description: String? = null,
                                     icon: Icon? = null,
                                     private val myRequiresHttp: Boolean = false
) : AnAction(name, description, icon) {

    override fun update(e: AnActionEvent) {
        super.update(e)

        val project = e.project
        val file = getVirtualFile(e)

        e.presentation.isEnabled = project != null
                && file != null
                && file.isIPython
                && PublishingService.getInstance(project).isUploadedForOwner(file)
                && !(myRequiresHttp && PublishingService.getInstance(project).isLocked(file))
    }

    /**
     * Returns null for a missing or non-IPython file, so subclasses stop early with ?: return.
     */
    protected fun getIPythonFile(e: AnActionEvent) = getVirtualFile(e)?.let {
        if (it.isIPython) it else null
    }

}
