/*
 * Builds the split notebook editor. A plain text editor for the notebook file is wrapped in
 * JupyterSourceEditor. A web-view preview is created in split-view mode that receives that same
 * source editor. The two are combined into a JupyterTextEditorWithPreview.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider
import com.intellij.openapi.project.Project

import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterPreviewFileEditor
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterPreviewPanelMode
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterWebViewHtmlPanel

object JupyterSplitFileEditorProvider : JupyterFileEditorProvider() {
  override fun createJupyterFileEditor(project: Project, file: NotebookVirtualFile): TextEditor {
    // The cast throws ClassCastException if the platform provider returns an editor that is not a
    // TextEditor.
    val editor = TextEditorProvider.getInstance().createEditor(project, file) as TextEditor
    val sourceEditor = JupyterSourceEditor(editor)
    // The path comes from the notebook's origin file, not from the NotebookVirtualFile itself.
    val path = file.originFile.path
    val preview = JupyterPreviewFileEditor(
      JupyterWebViewHtmlPanel(
        project,
        file,
        JupyterPreviewPanelMode.SplitView(sourceEditor, project)
      )
    )
    return JupyterTextEditorWithPreview(project, path, sourceEditor, preview, "Jupyter Notebook Editor")
  }
}
