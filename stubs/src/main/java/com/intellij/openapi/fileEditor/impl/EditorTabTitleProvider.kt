// Stand-in for the IDE host: an extension that names an editor tab and its tooltip.
package com.intellij.openapi.fileEditor.impl

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.openapi.vfs.VirtualFile

interface EditorTabTitleProvider {
  fun getEditorTabTitle(project: Project, file: VirtualFile): String?

  suspend fun getEditorTabTitleAsync(project: Project, file: VirtualFile): String? = getEditorTabTitle(project, file)

  fun getEditorTabTooltipHtml(project: Project, virtualFile: VirtualFile): HtmlChunk? = null
}
