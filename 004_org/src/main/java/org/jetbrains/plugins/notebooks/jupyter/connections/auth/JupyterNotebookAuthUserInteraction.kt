package org.jetbrains.plugins.notebooks.jupyter.connections.auth

import com.intellij.credentialStore.OneTimeString
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

import kotlin.Pair
import kotlin.jvm.JvmStatic

import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters

interface JupyterNotebookAuthUserInteraction {

  /**
   * Shows notebook login dialog.
   * @param project Project, within which the dialog may be shown. May be absent.
   * @return `null` or a pair of [OneTimeString] (password or access token) and a boolean flag.
   */
  fun notebookLoginDialog(project: Project?, connectionParameters: JupyterConnectionParameters) : Pair<OneTimeString, Boolean>?

  companion object {
    // Resolved through service(), so callers get the one application-level implementation
    // registered for this interface.
    @JvmStatic
    fun getInstance() : JupyterNotebookAuthUserInteraction = service()
  }
}
