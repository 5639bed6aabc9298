/*
 * Builds the screens for a recent-connections adapter: a panel for locating a project on a saved
 * host, a panel for choosing a new host, and a call that closes a linked thin client. Both
 * navigation functions wrap their panel in a MultistagePanelContainer and pass it to
 * setContentCallback. Host selection returns to the recent-connections tab whether it finishes or
 * goes back. closeClient depends on the IDE reported in the project's status to find the client.
 */
package com.jetbrains.gateway.ssh.panels.recentConnections

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.rd.util.launchUnderModalProgress
import com.intellij.openapi.rd.util.withUiAnyModalityContext
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.api.GatewayUI
import com.jetbrains.gateway.impl.GatewayUIService
import com.jetbrains.gateway.remote.LocalRecentConnectionsAdapter
import com.jetbrains.gateway.ssh.HostDeployContext
import com.jetbrains.gateway.ssh.panels.LocateRemoteProjectPanel
import com.jetbrains.gateway.thinClientLink.LinkedClientManager
import com.jetbrains.gateway.welcomeScreen.MultistagePanelContainer
import com.jetbrains.gateway.welcomeScreen.MultistagePanelDelegate
import com.jetbrains.gateway.welcomeScreen.WELCOME_SCREEN_SELECT_TAB_TOPIC
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Component

fun <TConfig : Any, THostDeployContext : HostDeployContext<TConfig>> navigateToLocateProjectPanel(
  lifetime: Lifetime,
  adapter: LocalRecentConnectionsAdapter<TConfig, THostDeployContext>,
  config: TConfig,
  setContentCallback: (Component) -> Unit,
  providePanelInfo: ((LocateRemoteProjectPanel<THostDeployContext>) -> Unit)? = null
) {
  launchUnderModalProgress(
    lifetime,
    GatewayBundle.message("ssh.open.project.prepare")
  ) {
    indicator.text = GatewayBundle.message("remote.open.project.prepare.collectConfigInfo")

    // The deploy context is filled in under the progress block before the UI block needs it.
    val context = adapter.createFilledDeployContext(config, indicator)

    withUiAnyModalityContext {

      indicator.text = GatewayBundle.message("ssh.open.project.prepare.initProjectComponents")

      val locateRemoteProjectPanel = adapter.createLocateRemoteProjectPanel(lifetime, context)

      // The callback receives the panel before the connector check, so it runs even when no
      // container is shown.
      providePanelInfo?.invoke(locateRemoteProjectPanel)

      val gi = adapter.gatewayConnector
      // With no connector the panel is created but never displayed: setContentCallback is not
      // called and the last connector id is left unchanged.
      if (gi == null) {
        if (HostPanel.logger.isDebugEnabled)
          HostPanel.logger.debug("Unable to find existing connector extension for connecting to a project.")
        return@withUiAnyModalityContext
      }
      val view = gi.createView(lifetime)
      // Nothing here checks that the view is a delegate for this context type; the cast relies on
      // the connector's view.
      @Suppress("UNCHECKED_CAST")
      val container =
        MultistagePanelContainer(listOf(locateRemoteProjectPanel), context, view as MultistagePanelDelegate<THostDeployContext>)

      setContentCallback(container)

      // Records this adapter's tab id as the last used connector only after the content has been
      // set.
      GatewayUIService.getServiceInstance().setLastConnectorId(adapter.recentConnectionsTabId, true)

    }
  }
}

fun <TConfig : Any, THostDeployContext : HostDeployContext<TConfig>> navigateToHostSelection(
  lifetime: Lifetime,
  adapter: LocalRecentConnectionsAdapter<TConfig, THostDeployContext>,
  setContentCallback: (Component) -> Unit
) {
  // Finishing and going back both end on the recent-connections tab; only finishing can register a
  // host.
  val doneHandler = object : MultistagePanelDelegate<THostDeployContext> {
    private fun navigateBackToRecents() {
      val recentConnectionsTab = adapter.recentConnectionsTabId
      // The UI is reset first, then the tab selection is published on the application message bus.
      GatewayUI.getInstance().reset()

      // select the 'recent connections' tab
      ApplicationManager.getApplication()
        .messageBus
        .syncPublisher(WELCOME_SCREEN_SELECT_TAB_TOPIC)
        .selectRecentConnectionsTab(recentConnectionsTab)
    }

    override fun onMultistagePanelDone(context: THostDeployContext) {
      val config = context.config
      // A missing config is only logged; the host is not registered, but navigation back still
      // happens.
      if (config == null) RecentProjectsPanel.logger.warn("Have no config after host panel")
      else {
        adapter.recentConnectionsManager.registerHost(config)
      }
      navigateBackToRecents()
    }

    override fun onMultistagePanelBack(context: THostDeployContext) {
      navigateBackToRecents()
    }
  }

  // Host selection starts from an empty adapter context, unlike the locate panel, which needs a
  // filled one.
  val context = adapter.createMultistagePanelContext()
  val chooseHostPanel = adapter.createChooseHostPanel(lifetime)
  val container =
    MultistagePanelContainer(listOf(chooseHostPanel), context, doneHandler)

  setContentCallback(container)
}

fun <TConfig : Any, THostDeployContext : HostDeployContext<TConfig>> closeClient(
  recentProject: SshRecentProject,
  config: TConfig,
  adapter: LocalRecentConnectionsAdapter<TConfig, THostDeployContext>
) {
  val ideInfo = recentProject.ideFromStatus
  // Without an IDE from the project's status there is no launcher path, so nothing is closed.
  if (ideInfo == null) {
    ProjectActionsToolbar.logger.warn("No ide in stopProjectRoutine")
    return
  }
  val ideLauncher = ideInfo.pathToIde
  // The client is identified by the config, the IDE launcher path and the project path together.
  val linkToClientInfo = adapter.getThinClientInfo(config, ideLauncher, recentProject.projectPath)
  LinkedClientManager.getInstance().closeClient(linkToClientInfo)
}
