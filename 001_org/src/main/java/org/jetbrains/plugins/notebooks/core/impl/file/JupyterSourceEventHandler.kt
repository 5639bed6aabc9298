/*
 * Writes the notebook back to its original file on any VFS event whose file is a notebook virtual
 * file.
 */
package org.jetbrains.plugins.notebooks.core.impl.file

import com.intellij.openapi.vfs.newvfs.events.VFileEvent

private object JupyterSourceEventHandler : NotebookFileEventHandler, NotebookSourceToOriginChangePropagator {
  override fun handle(event: VFileEvent) =
    when (val file = event.file) {
      is NotebookVirtualFile -> {
        file.flush()
        true
      }
      else -> false
    }
}
