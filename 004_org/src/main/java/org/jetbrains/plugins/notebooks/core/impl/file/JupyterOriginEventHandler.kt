/*
 * Reloads a notebook when its Jupyter file changes through a refresh. propagateChange stops
 * quietly if the document, its NotebookVirtualFile, the editor or the project is missing.
 * Otherwise it parses the file into a new notebook and installs it in the virtual file. It then
 * rewrites and commits the document while the PSI-blocking flag is set, notifies listeners, and
 * announces an output update.
 */
package org.jetbrains.plugins.notebooks.core.impl.file

import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.psi.PsiDocumentManager
import org.jetbrains.plugins.notebooks.core.impl.editor.NotebookOutputListener
import org.jetbrains.plugins.notebooks.jupyter.JupyterFileType
import org.jetbrains.plugins.notebooks.jupyter.editor.getDocumentByOriginalVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.editor.getJupyterEditorByOriginalVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterNotebookBase
import org.jetbrains.plugins.notebooks.jupyter.nbformat.NotebookChanged

private object JupyterOriginEventHandler : NotebookFileEventHandler, NotebookOriginToSourceChangePropagator {
  override fun handle(event: VFileEvent): Boolean {
    val file = event.file
    if (file != null && file.fileType is JupyterFileType && event.isFromRefresh) {
      propagateChange(file)
      return true
    }
    return false
  }

  private fun propagateChange(file: VirtualFile) {

    val sourceDocument = getDocumentByOriginalVirtualFile(file) ?: return
    val sourceFile = FileDocumentManager.getInstance().getFile(sourceDocument) as? NotebookVirtualFile ?: return
    val editor = getJupyterEditorByOriginalVirtualFile(file) ?: return

    val project = editor.project ?: return

    val originalNotebook = sourceFile.notebook

    // The new notebook is parsed from the file's current bytes on disk, not from the document.
    val updatedNotebook = JupyterNotebookBase(file.inputStream.reader())
    // The listeners are moved before being cleared, so subscribers of the old notebook receive the
    // NotebookChanged event sent from the new one.
    originalNotebook.jupyterChangeListeners.forEach(updatedNotebook::addJupyterChangeListener)
    originalNotebook.removeAllJupyterChangeListeners()

    sourceFile.notebook = updatedNotebook
    sourceFile.putUserData(NOTEBOOK_BLOCK_PSI_UPDATES_KEY, true)
    sourceDocument.setText(updatedNotebook.asSource())
    PsiDocumentManager.getInstance(project).commitDocument(sourceDocument)
    updatedNotebook.notifyListeners(NotebookChanged(updatedNotebook))
    sourceFile.putUserData(NOTEBOOK_BLOCK_PSI_UPDATES_KEY, false)
    // Offset 0 with the full text length marks the whole document as updated output.
    project.messageBus.syncPublisher(NotebookOutputListener.TOPIC).outputUpdated(editor, 0, sourceDocument.textLength)
  }
}
