/*
 * Supplies the terminal with one action per remote connector of the project, each opening an SSH
 * console session. The action list is built inside a read action. When an action runs, it gets
 * credentials either from a dialog (connector type NONE) or from the connector itself. It then
 * builds a caching runner with the project's console charset and starts the connection through
 * invokeLater.
 */
package com.jetbrains.plugins.remotesdk.console

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsActions
import com.intellij.remote.RemoteConnectionType
import com.intellij.remote.RemoteConnector
import com.intellij.remote.RemoteCredentials
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle
import org.jetbrains.plugins.terminal.ui.OpenPredefinedTerminalActionProvider

class OpenPredefinedTerminalSshSessionActionProvider : OpenPredefinedTerminalActionProvider {
  override fun listOpenPredefinedTerminalActions(project: Project): List<AnAction> = ReadAction.compute<List<AnAction>, Throwable> {
    // A disposed project yields an empty list and its connectors are not queried.
    if (project.isDisposed) return@compute emptyList()
    RemoteConnectionUtil.getUniqueRemoteConnectors(project)
      .map { connector -> OpenRemoteConnectionAction(connector, project) }
  }

  /**
   * Holds the connector and project, so the label and the credential source are fixed when the
   * list is built.
   */
  private class OpenRemoteConnectionAction(
    val connector: RemoteConnector,
    val project: Project,
  ) : DumbAwareAction(getName(connector)) {

    override fun actionPerformed(e: AnActionEvent) {
      // Called with the credentials from either source; a null value ends the action here without
      // creating a runner or a session.
      val consumer: (RemoteCredentials?) -> Unit = { credentials ->
        if (credentials != null) {
          val optionsProvider = SshConsoleOptionsProvider.getInstance(project)
          val runner = SshTerminalCachingRunner(project, credentials, optionsProvider.charset)
          // The connection is started through the application's invokeLater queue, not directly on
          // the thread that delivered the credentials.
          ApplicationManager.getApplication().invokeLater {
            RunSshConsoleAction.connectToSshUnderProgress(project, runner, credentials)
          }
        }
      }
      // For type NONE the user is asked for credentials; any other type produces them itself
      // through the same consumer.
      if (connector.type == RemoteConnectionType.NONE) {
        RemoteDataProducer.showAskCredentialsDialog(project, consumer)
      }
      else {
        connector.produceRemoteCredentials(consumer)
      }
    }
  }

  companion object {
    @NlsActions.ActionText
    private fun getName(connector: RemoteConnector): String = when (connector.type) {
      RemoteConnectionType.NONE -> RemoteSdkBundle.message("action.terminal.predefined.new.ssh.session.text")
      else -> connector.name
    }
  }
}
