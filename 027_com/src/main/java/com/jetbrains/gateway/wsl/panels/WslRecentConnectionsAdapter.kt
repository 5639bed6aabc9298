/*
 * Connects WSL distributions to the shared local recent-connections machinery. This singleton
 * supplies the manager, panels, dialogs, deploy inputs and host accessors that the generic adapter
 * asks for, each keyed by a WSLDistribution. A reachability check first confirms that the
 * distribution is still listed for remote development, then runs echo inside it and watches
 * stdout. A recent project opens through the native WSL opener when that mode is enabled and
 * available. Otherwise it falls back to a Gateway connect request built from the distribution and
 * the chosen IDE. Apart from the logger, nothing is stored here, because the manager and the
 * services are looked up on each use.
 */
package com.jetbrains.gateway.wsl.panels

import com.intellij.execution.wsl.GatewayNativeWslProjectOpener
import com.intellij.execution.wsl.WSLDistribution
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.rd.createNestedDisposable
import com.jetbrains.gateway.api.GatewayConnector
import com.jetbrains.gateway.api.GatewayUI
import com.jetbrains.gateway.impl.GatewayUIService
import com.jetbrains.gateway.remote.ConnectionState
import com.jetbrains.gateway.remote.LocalRecentConnectionsAdapter
import com.jetbrains.gateway.ssh.GoWorkerDeployer
import com.jetbrains.gateway.ssh.HighLevelHostAccessor
import com.jetbrains.gateway.ssh.HostDeployInputs
import com.jetbrains.gateway.ssh.InstalledIde
import com.jetbrains.gateway.ssh.deploy.ShellArgument
import com.jetbrains.gateway.ssh.deploy.ShellFacade
import com.jetbrains.gateway.ssh.deploy.parseStreams
import com.jetbrains.gateway.ssh.dialogs.ManagerData
import com.jetbrains.gateway.ssh.dialogs.RemoteManageBackendsDialog
import com.jetbrains.gateway.ssh.panels.recentConnections.HostState
import com.jetbrains.gateway.ssh.panels.recentConnections.RecentUIState
import com.jetbrains.gateway.statistics.GatewayUsagesCollector
import com.jetbrains.gateway.thinClientLink.ThinClientProjectInfo
import com.jetbrains.gateway.welcomeScreen.MultistagePanel
import com.jetbrains.gateway.welcomeScreen.WslProjectOpeningModeSettings
import com.jetbrains.gateway.wsl.WslConnector
import com.jetbrains.gateway.wsl.WslMultistagePanelContext
import com.jetbrains.gateway.wsl.connection.WslLocalRecentConnectionsManager
import com.jetbrains.gateway.wsl.execution.WslHostCommandExecutor
import com.jetbrains.gateway.wsl.execution.wslHostDeployInputs
import com.jetbrains.gateway.wsl.getWslDistributionsForRemoteDevelopment
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.using
import com.jetbrains.rd.util.reactive.AddRemove
import com.jetbrains.rd.util.threading.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.future.await

object WslRecentConnectionsAdapter : LocalRecentConnectionsAdapter<WSLDistribution, WslMultistagePanelContext> {
  private val logger: Logger = logger<WslRecentConnectionsAdapter>()
  /**
   * The manager is fetched again on every read rather than cached in the object.
   */
  override val recentConnectionsManager: WslLocalRecentConnectionsManager
    get() = WslLocalRecentConnectionsManager.getInstance()
  override val recentConnectionsTabId: String
    get() = "Gateway.WSL.Recent.Connections"

  /**
   * This is null when no WslConnector is registered under the connector extension point.
   */
  override val gatewayConnector: WslConnector?
    get() {
      return GatewayConnector.EP.findExtension<WslConnector>(WslConnector::class.java)
    }

  override fun createMultistagePanelContext(): WslMultistagePanelContext {
    return WslMultistagePanelContext()
  }

  override fun createChooseHostPanel(lifetime: Lifetime): MultistagePanel<WslMultistagePanelContext> {
    return WslDistributionPanel(lifetime)
  }

  /**
   * The panel's disposable is nested in the given lifetime, so the panel is disposed when that
   * lifetime ends, and onEnter runs before the panel is handed back.
   */
  override fun createLocateRemoteProjectPanel(lifetime: Lifetime, context: WslMultistagePanelContext): LocateWslProjectPanel {
    return LocateWslProjectPanel(lifetime.createNestedDisposable()).also {
      it.onEnter(context, true)
    }
  }

  override fun createManageBackendsDialog(lifetime: Lifetime, managerData: ManagerData<WSLDistribution>): RemoteManageBackendsDialog<WSLDistribution> {
    return RemoteManageBackendsDialog(lifetime, managerData, this::getPresentableName)
  }

  override fun createHostDeployInputs(config: WSLDistribution): HostDeployInputs.WithHostInfo {
    return config.wslHostDeployInputs()
  }

  /**
   * A Go worker is deployed through a shell facade that runs commands in the distribution, and the
   * empty progress indicator means no progress is shown for it.
   */
  override suspend fun createHostAccessor(config: WSLDistribution): HighLevelHostAccessor? {
    val wslCommandExecutor = WslHostCommandExecutor(config)
    val progressIndicator = EmptyProgressIndicator()
    val shellFacade = ShellFacade.fromExecutor(wslCommandExecutor)
    return GoWorkerDeployer.deploy(progressIndicator, shellFacade)
  }

  override fun getId(config: WSLDistribution): String {
    return config.id
  }

  override fun getHostName(config: WSLDistribution): String {
    // The same fixed host name is returned for every distribution.
    return "localhost"
  }

  override fun getPresentableName(config: WSLDistribution): String {
    return config.presentableName
  }

  override fun satisfiesTextSearchCriteria(text: String, config: WSLDistribution): Boolean {
    // The match is a case-sensitive substring test, so "Ubuntu-22.04" matches "Ubuntu" but not
    // "ubuntu".
    return config.presentableName.contains(text)
  }

  override fun getThinClientInfo(config: WSLDistribution, pathToIde: String, projectPath: String): ThinClientProjectInfo {
    return ThinClientProjectInfo("wsl", getWslThinClientUniqueId(config), pathToIde, projectPath)
  }

  override suspend fun checkConnection(config: WSLDistribution): Boolean {
    val installedDistributions = getWslDistributionsForRemoteDevelopment()
    // A distribution that is no longer listed is reported unreachable without running any command.
    if (!installedDistributions.any { it.id == config.id }) return false
    return try {
      // the distribution is reachable if it answers to `echo success`
      Lifetime.using { lt ->
        val executor = WslHostCommandExecutor(config)
        // The command's output is parsed into line streams that live only as long as lt.
        val streams = executor.executeCommand(lt, ShellArgument.PlainText("echo"), ShellArgument.PlainText("success")).parseStreams()
        // The flag is atomic because the stdout callback may run on a thread other than the one
        // that reads the result.
        val success = AtomicBoolean()
        // Any added stdout line containing "success" marks the distribution reachable, even if
        // other output surrounds it.
        streams.stdoutLines.adviseAddRemove(lt) { kind, _, item ->
          if (kind == AddRemove.Add && item.contains("success")) success.set(true)
        }
        // Waiting for stdout to finish makes sure every line has been seen before the flag is
        // read.
        streams.stdoutFinished.await()
        success.get()
      }
    }
    catch (t: Throwable) {
      // Any failure while running or reading the command is logged and counts as unreachable.
      logger.warn("Error when checking WSL host ${config.id} availability", t)
      false
    }
  }

  override suspend fun checkConnectionBackground(config: WSLDistribution): ConnectionState {
    return if (checkConnection(config)) ConnectionState.Reachable else ConnectionState.Unreachable
  }

  override fun reportNumberOfHosts(number: Int) {
    GatewayUsagesCollector.reportNumberOfWslHosts(number)
  }

  override fun reportProjectsPerHost(number: Int) {
    GatewayUsagesCollector.reportProjectsPerWslHost(number)
  }

  override fun createOpenTerminalAction(
    lifetime: Lifetime,
    hostState: RecentUIState<HostState>,
    config: WSLDistribution,
  ): DumbAwareAction? {
    // No terminal action is offered for WSL hosts.
    return null
  }

  fun isNativeListShown(): Boolean {
    // Both the setting and an available native opener are required, the same conditions that
    // openProjectNatively checks.
    return WslProjectOpeningModeSettings.isNativeModeEnabled && GatewayNativeWslProjectOpener.getInstanceIfAvailable() != null
  }

  fun openProjectNatively(config: WSLDistribution, projectPath: String): Boolean {
    if (!WslProjectOpeningModeSettings.isNativeModeEnabled) return false
    val opener = GatewayNativeWslProjectOpener.getInstanceIfAvailable() ?: return false
    // The Gateway UI is reset and its connected signal fired before the project opening is
    // started.
    GatewayUIService.getServiceInstance().reset()
    GatewayUIService.getServiceInstance().connected.fire(Unit)
    // The eternal lifetime leaves the opening coroutine unbound to any caller, so true is returned
    // without waiting for the project to open, and the current modality state is carried into it.
    val lt = Lifetime.Eternal
    lt.launch(ModalityState.current().asContextElement()) {
      opener.openProject(config, projectPath)
    }
    return true
  }

  override suspend fun onClickRecentProjectLinkHandler(config: WSLDistribution, projectPath: String, ide: InstalledIde) {
    // When the native opener handled the project, no Gateway connection is made.
    if (openProjectNatively(config, projectPath)) return
    // The connect request skips deployment and identifies the distribution by msId rather than by
    // the id used elsewhere in this adapter.
    GatewayUI.getInstance().connect(mapOf(
      "type" to "wsl",
      "deploy" to "false",
      "wslId" to config.msId,
      "projectPath" to projectPath,
      "buildNumber" to ide.buildNumber,
      "productCode" to ide.product.productCode,
      "idePath" to ide.pathToIde,
    )) {}
  }
}
