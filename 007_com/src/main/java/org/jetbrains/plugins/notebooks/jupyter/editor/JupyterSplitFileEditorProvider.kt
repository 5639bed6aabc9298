/*
 * Builds the split notebook editor: a text editor over the notebook's virtual file becomes the
 * source side, and a web-view HTML preview in split-view mode receives that source editor; both
 * are joined in a JupyterTextEditorWithPreview tied to the original file.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterPreviewFileEditor
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterPreviewPanelMode
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterWebViewHtmlPanel

object JupyterSplitFileEditorProvider : JupyterFileEditorProvider() {

  override fun createJupyterFileEditor(project: Project, file: VirtualFile, notebookFile: NotebookVirtualFile): TextEditor {
    // The editor is opened on notebookFile rather than file, so text goes through the notebook's
    // virtual file while the combined editor reports file.
    val textEditor = TextEditorProvider.getInstance().createEditor(project, notebookFile)
    as TextEditor

    val jupyterSourceEditor = JupyterSourceEditor(file, textEditor)
    val previewEditor = JupyterPreviewFileEditor(JupyterWebViewHtmlPanel(project, notebookFile,
                                                                         JupyterPreviewPanelMode.SplitView(jupyterSourceEditor, project)))

    return JupyterTextEditorWithPreview(project, file, jupyterSourceEditor, previewEditor)
  }
}
