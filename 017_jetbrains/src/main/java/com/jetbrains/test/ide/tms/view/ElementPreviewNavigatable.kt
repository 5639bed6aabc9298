/*
 * Navigatable mixin that opens the editor for a TMS element. Implementers supply the project and
 * the element; navigation rebuilds the element's file-system path, looks it up in the TMS file
 * system and opens the file it finds with focus.
 */
package com.jetbrains.test.ide.tms.view

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable
import com.jetbrains.test.ide.tms.data.tmsConnectionId
import com.jetbrains.test.ide.tms.vfs.TmsFileSystem
import com.jetbrains.test.ide.tms.vfs.TmsFileSystemPath
import com.jetbrains.test.ide.tms.vfs.TmsVirtualFile
import com.jetbrains.tests.specification.IdentifiableTestSpecificationElement

interface ElementPreviewNavigatable : Navigatable {
    val project: Project
    val elementToPreview: IdentifiableTestSpecificationElement

    override fun canNavigate(): Boolean = true

    override fun canNavigateToSource(): Boolean = true

    /**
     * requestFocus is not forwarded; the editor is always opened focused.
     */
    override fun navigate(requestFocus: Boolean) {
        navigateToElementPreview()
    }

    /**
     * When the lookup returns null nothing opens; a non-null file that is not a TmsVirtualFile
     * makes the cast throw.
     */
    fun navigateToElementPreview() {
        (TmsFileSystem.getTestManagementFileSystem()
            .findFileByPath(
                TmsFileSystemPath(elementToPreview.tmsConnectionId(), elementToPreview.id).toString()
            ) as TmsVirtualFile?)
            ?.let { FileEditorManager.getInstance(project).openFile(it, true) }
    }
}
