/*
 * Asks the user for a Jupyter password or token through Dialog: confirming returns the entered
 * secret and the remember choice, while cancelling returns null.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.ui

import com.intellij.credentialStore.OneTimeString
import com.intellij.openapi.project.Project
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters

class UIJupyterAuthUserInteraction : JupyterAuthUserInteraction {
  override fun notebookLoginDialog(project: Project?,
                                   connectionParameters: JupyterConnectionParameters): Pair<OneTimeString, Boolean>? {
    val dialog = Dialog(project, connectionParameters)
    dialog.pack()
    return if (dialog.showAndGet()) dialog.passwordOrToken to dialog.rememberPasswordOrToken
    else null
  }
}
