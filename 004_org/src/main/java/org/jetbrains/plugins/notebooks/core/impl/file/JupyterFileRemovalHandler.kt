/*
 * Deletes the matching file in the "notebook" file system when a Jupyter file is deleted. handle
 * accepts only delete events for Jupyter-typed files that are not NotebookVirtualFile instances,
 * and returns true only for those.
 */
package org.jetbrains.plugins.notebooks.core.impl.file

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import org.jetbrains.plugins.notebooks.jupyter.JupyterFileType

internal object JupyterFileRemovalHandler : NotebookFileEventHandler, NotebookOriginToSourceChangePropagator {
  override fun handle(event: VFileEvent): Boolean {
    val file = event.file
    if (event is VFileDeleteEvent && file != null && file.fileType is JupyterFileType && file !is NotebookVirtualFile) {
      propagateRemoval(file)
      return true
    }
    return false
  }

  private fun propagateRemoval(file: VirtualFile) {
    // The lookup uses the deleted file's own path; when it finds nothing, nothing is deleted.
    val notebookFile = VirtualFileManager.getInstance().getFileSystem("notebook").findFileByPath(file.path)
    notebookFile?.delete(this)
  }
}
