/*
 * Builds the split notebook editor by pairing two panes inside one combined editor with a preview.
 * The first pane is the platform's text editor for the notebook file, wrapped as the source pane.
 * The second is a web-view HTML preview in split-view mode, which is handed that same source
 * editor.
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
    // The cast throws if the platform returns an editor that is not a TextEditor.
    val baseEditor = TextEditorProvider.getInstance().createEditor(project, file) as TextEditor
    val sourceEditor = JupyterSourceEditor(baseEditor)
    // The path is taken from the origin file rather than the notebook virtual file, and the
    // combined editor later uses it to look up the file's trust entry.
    val fullFilePath = file.originFile.path
    val preview = JupyterPreviewFileEditor(
      JupyterWebViewHtmlPanel(
        project,
        file,
        JupyterPreviewPanelMode.SplitView(sourceEditor, project)
      )
    )
    return JupyterTextEditorWithPreview(project, fullFilePath, sourceEditor, preview, "Jupyter Notebook Editor")
  }
}
