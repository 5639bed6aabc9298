package org.jetbrains.plugins.notebooks.jupyter.connections.ui

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import org.jetbrains.plugins.notebooks.jupyter.server.ui.createJupyterNotification

/**
 * Reports a failed notebook action: logged, and shown to the user as a notification with the
 * error's message.
 */
object JupyterErrorReporter {
  private val LOG = Logger.getInstance(JupyterErrorReporter::class.java)

  fun displayAndLogError(project: Project, e: Throwable) {
    LOG.warn(e)
    createJupyterNotification(e.message ?: e.toString()).notify(project)
  }
}
