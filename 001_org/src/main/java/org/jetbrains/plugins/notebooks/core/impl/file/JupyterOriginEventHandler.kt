/*
 * Reloads a notebook after a refresh reports a change to its Jupyter file. The file is parsed
 * again, and the change listeners move from the old notebook to the new one. The document text is
 * then set from the new source and those listeners are notified. Only after that is the notebook
 * held by the notebook virtual file swapped.
 */
package org.jetbrains.plugins.notebooks.core.impl.file

import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import org.jetbrains.plugins.notebooks.jupyter.JupyterFileType
import org.jetbrains.plugins.notebooks.jupyter.editor.getDocumentByOriginalVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterNotebookBase
import org.jetbrains.plugins.notebooks.jupyter.nbformat.NotebookChanged

internal object JupyterOriginEventHandler : NotebookFileEventHandler, NotebookOriginToSourceChangePropagator {
  override fun handle(event: VFileEvent): Boolean =
    when {
      event.file != null && event.file!!.fileType is JupyterFileType && event.isFromRefresh -> {
        propagateChange(event.file!!)
        true
      }
      else -> false
    }

  private fun propagateChange(file: VirtualFile) {
    // Files with no open document, with a document not backed by a notebook virtual file, or with
    // unparseable content are still claimed but left unchanged.
    val doc = getDocumentByOriginalVirtualFile(file) ?: return
    val nbFile = FileDocumentManager.getInstance().getFile(doc) as? NotebookVirtualFile ?: return
    val oldNb = nbFile.notebook
    val newNb = (JupyterNotebookBase.createJupyterNotebook(file.inputStream.reader()) ?: return).apply {
      oldNb.getJupyterChangeListeners().forEach(::addJupyterChangeListener)
      oldNb.removeAllJupyterChangeListeners()
    }
    doc.setText(newNb.asSource())
    // To notify new notebook JupyterChangeListeners
    newNb.notifyListeners(NotebookChanged(newNb))
    nbFile.notebook = newNb
  }
}
