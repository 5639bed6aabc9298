package org.jetbrains.plugins.notebooks.core.impl.file

import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileEvent

internal class NotebookFileChangeListener : BulkFileListener {
  /**
   * Order matters because each event stops at the first handler that returns true.
   */
  private val handlers: List<NotebookFileEventHandler> = listOf(
    JupyterFileRemovalHandler,
    JupyterSourceEventHandler,
    JupyterOriginEventHandler
  )

  override fun after(events: List<VFileEvent>) {
    events.forEach { event ->
      // Handlers are tried in order until the first one that handles the event
      handlers.takeWhile { !it.handle(event) }
    }
  }
}
