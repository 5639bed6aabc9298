/*
 * Prompts for a password or token for a Jupyter server, naming the server by its URL. The remember
 * choice follows the checkbox and is saved as the password safe's default on OK; callers read both
 * values after the dialog closes.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.ui

import com.intellij.credentialStore.OneTimeString
import com.intellij.ide.passwordSafe.PasswordSafe
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.layout.panel
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterServer
import javax.swing.JComponent
import javax.swing.JPasswordField

class JupyterLoginDialog(project: Project?, jupyterServer: JupyterServer) : DialogWrapper(project) {
  private val urlString = jupyterServer.connectionParameters.urlString
  private val passwordOrTokenField = JPasswordField()
  /**
   * Starts from the password safe's default, so the checkbox opens in the state last confirmed.
   */
  var rememberPasswordOrToken = PasswordSafe.getInstance().isRememberPasswordByDefault
    private set

  init {
    title = JupyterBundle.message("Jupyter.login.dialog.title")
    // DialogWrapper.init() calls createCenterPanel, so the fields above must already be set.
    init()
  }

  override fun createCenterPanel(): JComponent =
    panel {
      row {
        label(JupyterBundle.message("Jupyter.login.dialog.header", urlString))
      }
      row(JupyterBundle.message("Jupyter.login.dialog.password.or.token.label")) {
        passwordOrTokenField().focused()
      }
      // A memory-only password safe gets no checkbox, so rememberPasswordOrToken keeps its
      // default.
      if (!PasswordSafe.getInstance().isMemoryOnly) {
        row("") {
          val component = checkBox(JupyterBundle.message("Jupyter.login.dialog.remember"), rememberPasswordOrToken)
          component.addActionListener { rememberPasswordOrToken = component.isSelected }
        }
      }
    }

  override fun doOKAction() {
    super.doOKAction()
    if (okAction.isEnabled) {
      PasswordSafe.getInstance().isRememberPasswordByDefault = rememberPasswordOrToken
    }
  }

  val passwordOrToken: OneTimeString
    get() {
      return OneTimeString(passwordOrTokenField.password)
    }
}
