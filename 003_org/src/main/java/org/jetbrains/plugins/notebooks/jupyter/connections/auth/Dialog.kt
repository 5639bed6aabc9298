/*
 * Shows a login prompt for a Jupyter server with the server URL, a focused password-or-token field
 * and, unless the password store keeps data in memory only, a "remember" checkbox bound to
 * rememberPasswordOrToken. Callers read passwordOrToken once the dialog is closed, and confirming
 * with OK writes the checkbox choice back as the store's default.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.auth

import com.intellij.credentialStore.OneTimeString
import com.intellij.ide.passwordSafe.PasswordSafe
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent
import javax.swing.JPasswordField
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters

private class Dialog(
  project: Project?,
  location: JupyterConnectionParameters.Location,
) : DialogWrapper(project) {

  val urlString = uriOfUnmanagedNotebookServer(location).toASCIIString()
  lateinit var passwordOrTokenField: JPasswordField
  val passwordOrToken: OneTimeString
    get() = OneTimeString(passwordOrTokenField.password)
  var rememberPasswordOrToken = PasswordSafe.instance.isRememberPasswordByDefault

  init {
    title = JupyterBundle.message("Jupyter.login.dialog.title")
    // DialogWrapper.init() builds the panel, so title and fields are set up before it runs.
    init()
  }

  override fun createCenterPanel(): JComponent = panel {

    row { label(urlString) }

    row(JupyterBundle.message("Jupyter.login.dialog.password.or.token.label")) {
      passwordOrTokenField = passwordField().focused().component
    }

    // The "remember" option makes no sense when passwords are kept in memory only
    if (!PasswordSafe.instance.isMemoryOnly) {
      row("") {
        checkBox(JupyterBundle.message("Jupyter.login.dialog.remember.checkbox")).bindSelected(::rememberPasswordOrToken)
      }
    }
  }

  override fun doOKAction() {
    super.doOKAction()
    // The remember choice becomes the new default only while the OK action is enabled.
    if (okAction.isEnabled) {
      PasswordSafe.instance.isRememberPasswordByDefault = rememberPasswordOrToken
    }
  }
}
