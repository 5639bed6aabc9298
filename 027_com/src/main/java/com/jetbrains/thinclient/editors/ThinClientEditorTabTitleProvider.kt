/*
 * Supplies editor tab titles and tooltips from the tab presentation that bindCustomTabPresentation
 * stores on a file's editors, and returns null whenever no editor of the file holds one.
 */
package com.jetbrains.thinclient.editors

import com.intellij.openapi.fileEditor.impl.EditorTabTitleProvider
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.openapi.vfs.VirtualFile

class ThinClientEditorTabTitleProvider : EditorTabTitleProvider, DumbAware {
    override fun getEditorTabTitle(project: Project, file: VirtualFile): String? {
        return findCustomTabPresentation(project, file)?.title
    }

    /**
     * Delegates to the blocking lookup, which only reads editor user data.
     */
    override suspend fun getEditorTabTitleAsync(project: Project, file: VirtualFile): String? =
            getEditorTabTitle(project, file)

    override fun getEditorTabTooltipHtml(project: Project, virtualFile: VirtualFile): HtmlChunk? {
        // HtmlChunk.raw inserts the tooltip string as HTML without escaping it.
        return findCustomTabPresentation(project, virtualFile)?.tooltipHtml?.let { HtmlChunk.raw(it) }
    }
}
