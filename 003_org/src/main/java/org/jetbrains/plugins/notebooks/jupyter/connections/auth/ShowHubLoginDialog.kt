/*
 * Opens a modal hub login dialog for the connection's location and returns the dialog's result
 * when the user confirms it, or null when the user cancels.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.auth

import com.intellij.openapi.project.Project
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters

internal suspend fun showHubLoginDialog(
  connectionParameters: JupyterConnectionParameters,
  project: Project,
  wasWrongUsernameOrToken: Boolean,
): JupyterHubAuthUserInteraction.DialogResult? {
  // The cast gives null when the connection's auth handler is not a hub auth handler.
  val dlg = JupyterHubLoginDialog(
    project,
    JupyterHubAuthHandler.uriOfJupyterHub(connectionParameters.location),
    connectionParameters.authHandler as? JupyterHubAuthHandler,
    wasWrongUsernameOrToken)
  dlg.pack()
  return if (dlg.showAndGet())
    dlg.dialogResult
  else
    null
}
