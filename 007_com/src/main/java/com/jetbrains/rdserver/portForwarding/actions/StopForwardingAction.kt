/*
 * Stops forwarding a port taken from the action's data context, in dumb mode too. update shows the
 * action only for ports whose configuration is forwarded, and actionPerformed repeats that check
 * before removing the port through the project's persistent port-forwarding manager.
 */
package com.jetbrains.rdserver.portForwarding.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.jetbrains.rd.platform.codeWithMe.CodeWithMePlatformBundle
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingDataKeys
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isForwardedPort
import com.jetbrains.rdserver.portForwarding.PerProjectPortForwardingPersistentManager

internal class StopForwardingAction : DumbAwareAction() {
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun update(e: AnActionEvent) {
    // With no port in the context, update returns early and leaves the presentation unchanged.
    val port = e.dataContext.getData(PortForwardingDataKeys.PORT) ?: return
    val isForwarded = port.configuration.isForwardedPort()
    e.presentation.isVisible = isForwarded
    e.presentation.text = CodeWithMePlatformBundle.message(stopTextKey)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val port = e.dataContext.getData(PortForwardingDataKeys.PORT) ?: return
    // A port that is not forwarded, or a missing project, ends the action with nothing removed.
    if (!port.configuration.isForwardedPort()) return
    val project = e.project ?: return
    PerProjectPortForwardingPersistentManager.getInstance(project).removeProjectPort(port)
  }

  companion object {
    private val stopTextKey: String = ""
  }
}
