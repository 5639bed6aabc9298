package org.jetbrains.plugins.notebooks.core.impl.file

import com.intellij.openapi.vfs.newvfs.events.VFileEvent

/**
 * One step of NotebookFileChangeListener: returns true when it took the event, so later handlers
 * don't see it.
 */
interface NotebookFileEventHandler {
  fun handle(event: VFileEvent): Boolean
}

/** A handler that carries changes of the .ipynb file on disk over to its notebook file. */
interface NotebookOriginToSourceChangePropagator

/** A handler that writes changes of the notebook file back to its .ipynb file. */
interface NotebookSourceToOriginChangePropagator
