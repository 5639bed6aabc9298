package com.jetbrains.test.ide.tms.psi.symbols

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable
import com.jetbrains.test.ide.tms.psi.references.TmsElementLink
import com.jetbrains.test.ide.tms.settings.TmsSettingsStore
import com.jetbrains.test.ide.tms.vfs.TmsElementVirtualFile
import com.jetbrains.test.ide.tms.vfs.TmsFileSystem
import com.jetbrains.test.ide.tms.vfs.TmsVirtualFile

class TmsElementLinkNavigatable(val project: Project, val tmsElementLink: TmsElementLink): Navigatable {

    /**
     * Always true; whether anything opens is decided only in navigate.
     */
    override fun canNavigate(): Boolean {
        return true
    }

    override fun canNavigateToSource(): Boolean {
        return canNavigate()
    }

    override fun navigate(requestFocus: Boolean) {
        // Nothing happens without a selected text editor, because both the balloon and the preview
        // popup are shown against it.
        val editor = FileEditorManager.getInstance(project).selectedTextEditor ?: return
        // With no active connection, this prompts to add one instead of resolving the link.
        if (TmsSettingsStore.getInstance().state.activeConnectionSettings().isEmpty()) {
            showAddConnectionBalloon(project, editor)
        } else {
            val fileSystem = TmsFileSystem.getTestManagementFileSystem()
            // Open the first candidate that resolves to an existing file
            for ((tmsFileSystemPath, _) in tmsElementLink.resolveCandidates(project)) {
                // A path missing from the TMS file system moves on to the next candidate.
                val file = fileSystem.findFileByPath(tmsFileSystemPath.toString()) as TmsVirtualFile? ?: continue

                // Element files get a preview popup, and other TMS files open in a focused editor
                // tab.
                if (file is TmsElementVirtualFile) {
                    showPreviewPopup(tmsElementLink, project, file, editor)
                } else {
                    FileEditorManager.getInstance(project).openFile(file, true)
                }
                // Stops after the first file found. If no candidate resolves, nothing opens.
                return
            }
        }
    }
}
