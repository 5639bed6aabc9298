/*
 * For any file event on a NotebookVirtualFile, writes its notebook back to the original file and
 * reports the event as handled.
 */
package org.jetbrains.plugins.notebooks.core.impl.file

import com.intellij.openapi.vfs.newvfs.events.VFileEvent

internal object JupyterSourceEventHandler : NotebookFileEventHandler, NotebookSourceToOriginChangePropagator {
  override fun handle(event: VFileEvent): Boolean {
    val file = event.file
    if (file !is NotebookVirtualFile) return false
    file.flush()
    return true
  }
}
