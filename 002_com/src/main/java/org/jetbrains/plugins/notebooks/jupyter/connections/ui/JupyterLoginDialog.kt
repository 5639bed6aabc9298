/*
 * Shows a dialog asking for a password or token for one Jupyter server URL, with a remember
 * checkbox offered only when the password safe can persist secrets. After the dialog closes, the
 * caller reads getPasswordOrToken and rememberPasswordOrToken. Pressing OK while the OK action is
 * enabled also stores the remember choice as the password safe's new default.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.ui

import com.intellij.credentialStore.OneTimeString
import com.intellij.ide.passwordSafe.PasswordSafe
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.components.Label
import com.intellij.ui.layout.panel
import javax.swing.JComponent
import javax.swing.JPasswordField
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterServer

class JupyterLoginDialog(project: Project?, jupyterServer: JupyterServer) : DialogWrapper(project) {

    private val urlString = jupyterServer.connectionParameters.urlString

    private val passwordOrTokenField = JPasswordField()

    /**
     * Starts from the password safe's default, and only the checkbox listener changes it, so it
     * keeps that default whenever the checkbox is hidden.
     */
    var rememberPasswordOrToken: Boolean = PasswordSafe.instance.isRememberPasswordByDefault
        private set

    init {
        title = JupyterBundle.message("Jupyter.login.dialog.title")
        // DialogWrapper.init builds the UI through createCenterPanel, so it runs after the title
        // and the fields above are set.
        init()
    }

    override fun createCenterPanel(): JComponent {
        val panel = panel {
            row {
                label(JupyterBundle.message("Jupyter.login.dialog.header", urlString))
            }
            row(Label(JupyterBundle.message("Jupyter.login.dialog.password.or.token.label"))) {
                passwordOrTokenField()
            }
            // With a memory-only safe no checkbox is added, and rememberPasswordOrToken keeps its
            // initial value.
            if (!PasswordSafe.instance.isMemoryOnly) {
                row(Label("")) {
                    val rememberCheckbox =
                        checkBox(JupyterBundle.message("Jupyter.login.dialog.remember"), rememberPasswordOrToken)
                    rememberCheckbox.addActionListener {
                        rememberPasswordOrToken = rememberCheckbox.isSelected
                    }
                }
            }
        }

        return panel
    }

    override fun getPreferredFocusedComponent(): JComponent = passwordOrTokenField

    override fun doOKAction() {
        super.doOKAction()
        // The remember choice becomes the new default only while the OK action is enabled.
        if (okAction.isEnabled) {
            PasswordSafe.instance.isRememberPasswordByDefault = rememberPasswordOrToken
        }
    }

    /**
     * Each call wraps the field's current characters in a new OneTimeString.
     */
    fun getPasswordOrToken() = OneTimeString(passwordOrTokenField.password)
}
