/*
 * Mirrors the deletion of a Jupyter file onto its counterpart in the notebook file system. Delete
 * events are claimed only for Jupyter-type files that are not notebook virtual files. Every other
 * event returns false, so the next handler can try it.
 */
package org.jetbrains.plugins.notebooks.core.impl.file

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import org.jetbrains.plugins.notebooks.jupyter.JupyterFileType

private object JupyterFileRemovalHandler : NotebookFileEventHandler, NotebookOriginToSourceChangePropagator {
  override fun handle(event: VFileEvent): Boolean =
    when {
      event is VFileDeleteEvent && event.file?.fileType is JupyterFileType && event.file !is NotebookVirtualFile -> {
        propagateRemoval(event.file!!)
        true
      }
      else -> false
    }

  private fun propagateRemoval(file: VirtualFile) {
    // If the notebook file system has no file at that path, there is nothing to delete.
    val nbFile = (VirtualFileManager.getInstance().getFileSystem("notebook")
                    .findFileByPath(file.path) ?: return)
    nbFile.delete(this)
  }
}
