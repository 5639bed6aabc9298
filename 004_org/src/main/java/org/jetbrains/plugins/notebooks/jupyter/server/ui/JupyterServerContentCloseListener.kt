package org.jetbrains.plugins.notebooks.jupyter.server.ui

import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.module.Module
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentManagerEvent
import com.intellij.ui.content.ContentManagerListener
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerService

/**
 * Ties a module's server tab in the Jupyter tool window to its server: when the tab is removed, the server stops.
 */
internal class JupyterServerContentCloseListener(private val content: Content,
                                                 private val module: Module,
                                                 private val processHandler: ProcessHandler) : ContentManagerListener {
  init {
    content.manager?.addContentManagerListener(this)
  }

  override fun contentRemoved(event: ContentManagerEvent) {
    if (event.content !== content) return
    if (!processHandler.isProcessTerminated) JupyterServerService.getInstance(module.project).stopManagedServer(module)
  }
}
