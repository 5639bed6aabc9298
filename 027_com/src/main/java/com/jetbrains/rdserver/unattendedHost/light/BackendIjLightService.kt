package com.jetbrains.rdserver.unattendedHost.light

import com.intellij.codeWithMe.ClientId
import com.intellij.codeWithMe.asContextElement
import com.intellij.ide.trustedProjects.TrustedProjects
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ExitStarter
import com.intellij.openapi.application.writeIntentReadAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeFrame
import com.intellij.platform.project.ProjectId
import com.intellij.platform.project.projectId
import com.intellij.platform.project.projectIdOrNull
import com.intellij.platform.project.registerProjectIdAlias
import com.intellij.platform.split.protocol.IjLightOpenResult
import com.intellij.platform.split.protocol.IjLightPluginAction
import com.intellij.platform.split.protocol.IjLightPluginRequests
import com.intellij.platform.split.protocol.IjLightPluginResult
import com.intellij.platform.split.protocol.IjLightPluginStatus
import com.intellij.platform.split.protocol.IjLightProjectDeclaration
import com.jetbrains.rd.ide.model.RdProjectId
import com.jetbrains.rd.platform.getOrCreateLocalRdProjectId
import com.jetbrains.rd.platform.getRdProjectId
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.startup.setIsRdLightBackend
import com.jetbrains.rdserver.unattendedHost.CodeWithMeUnattendedHostBundle
import com.jetbrains.rdserver.unattendedHost.connection.LightProjectIds
import com.jetbrains.rdserver.unattendedHost.connection.UnattendedModeManagerImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.TestOnly
import org.jetbrains.annotations.VisibleForTesting
import java.util.concurrent.CancellationException

@Service(Service.Level.APP)
internal class BackendIjLightService(private val coroutineScope: CoroutineScope) {
  /**
   * Whether the host is in ijLight mode.
   * Set by [enterIjLightBackendMode]; cleared by [exitIjLightBackendMode].
   */
  var isIjLightBackend: Boolean = false
    private set

  /**
   * What to do if the ijLight mode is dropped without a light client having handed a project over.
   */
  internal var pendingFallback: IjLightFallback = IjLightFallback.ShowWelcomeScreen
    private set

  /** Lifetime of the current client hello run; terminated by the next hello and when the host leaves light mode. */
  private var currentRun: LifetimeDefinition? = null

  /** Whether at least one declared project has already been opened for a light client. */
  internal var hasHandedOver: Boolean = false
    private set

  /** The hook that provisions plugins on the host; swappable by the tests. */
  internal var pluginProvisioning: IjLightPluginProvisioning = IjLightHostPluginProvisioner()
    @TestOnly set

  /**
   * How a host restart is performed.
   * Swappable by the tests so that they don't exit the test process.
   */
  internal var restartScheduler: (reason: String) -> Unit = ::defaultRestartScheduler
    @TestOnly set

  /** Whether a restart has already been requested in this process; one restart is enough. */
  internal var restartInProgress: Boolean = false
    private set

  @TestOnly
  internal fun resetForTests() {
    // Light mode is left last, after the hooks are restored, so the fallback ends at the welcome
    // screen.
    currentRun?.terminate()
    currentRun = null
    hasHandedOver = false
    restartInProgress = false
    pluginProvisioning = IjLightHostPluginProvisioner()
    restartScheduler = ::defaultRestartScheduler
    exitIjLightBackendMode()
  }

  internal fun enterIjLightBackendMode(fallback: IjLightFallback = IjLightFallback.ShowWelcomeScreen) {
    logger<BackendIjLightService>().info("Enter ijLight mode (fallback for a client that is not light: $fallback)")
    // Entering light mode leaves currentRun and hasHandedOver untouched.
    isIjLightBackend = true
    pendingFallback = fallback
  }

  /**
   * Leaves ijLight mode.
   *
   * If [setFallback] is `true`, the pending fallback is reset to the welcome screen.
   */
  fun exitIjLightBackendMode(setFallback: Boolean = true) {
    logger<BackendIjLightService>().info("Exit ijLight mode")
    isIjLightBackend = false
    // With setFallback = false the previously chosen fallback survives for a later drop.
    if (setFallback) {
      pendingFallback = IjLightFallback.ShowWelcomeScreen
    }
  }

  /** The host's currently open projects, as declarations for the client. */
  internal fun declareOpenProjects(): List<IjLightProjectDeclaration> =
    ProjectManager.getInstanceIfCreated()?.openProjects.orEmpty().mapNotNull { project ->
      val path = hostProjectPath(project)
      if (path == null) {
        logger<BackendIjLightService>().warn("Not declaring $project: its path is unknown")
        return@mapNotNull null
      }
      IjLightProjectDeclaration(
        path = path,
        rdProjectId = project.getOrCreateLocalRdProjectId().value,
        kernelProjectId = project.projectId().serializeToString(),
        trusted = TrustedProjects.isProjectTrusted(project),
      )
    }

  /**
   * Processes the client hello and answers with the open-project results,
   * or asks for a restart if the provisioned plugins need one.
   *
   * Provisioning happens before any project opens.
   *
   * @param pluginRequests what to do with the plugins before anything opens;
   * if they need a restart, the host answers with [IjLightClientHelloOutcome.Restarting],
   * unless a restart is already on its way or turned off by the registry.
   */
  internal suspend fun onClientHello(
    wireLifetime: Lifetime,
    flags: Int,
    declaredProjects: List<IjLightProjectDeclaration>,
    pluginRequests: IjLightPluginRequests? = null,
    progress: ProgressSender = ProgressSender.None,
  ): IjLightClientHelloOutcome {
    // Bit 0 of the flags marks a light peer; other bits are ignored here. For example, flags = 3
    // is light and flags = 2 is not.
    val isLightPeer = flags and 1 != 0
    // Ending the previous run fires its termination handlers, which clear the light marker on
    // projects marked by the earlier hello before this hello marks any.
    currentRun?.terminate()
    // Nested in the wire lifetime, so a disconnect also ends the run and unmarks its projects.
    val run = wireLifetime.createNested()
    currentRun = run
    val runLifetime = run.lifetime

    // Run under the local client id rather than the remote one from the hello.
    return withContext(ClientId.localId.asContextElement()) {
      val plugins = provisionPlugins(pluginRequests, progress)

      if (plugins.any { it.status == IjLightPluginStatus.NEEDS_RESTART }) {
        // The registry flag turns the automatic restart off; the client then decides after connecting.
        val restartAllowed = Registry.`is`("ijlight.host.plugins.restart.enabled", true)
        // Answering Restarting does not set this flag; only scheduleHostRestart does. A second
        // hello before the restart is scheduled can therefore get Restarting again.
        if (restartInProgress) {
          // A restart is already on its way; asking for another one is a no-op.
          logger<BackendIjLightService>().warn(
            "Plugins need a restart, and one is already on its way in this process; not scheduling another")
        }
        else if (restartAllowed) {
          val ids = plugins.filter { it.status == IjLightPluginStatus.NEEDS_RESTART }.map { it.pluginId }
          logger<BackendIjLightService>().info("Restarting the host to load the provisioned plugins: $ids")
          return@withContext IjLightClientHelloOutcome.Restarting(
            results = plugins,
            message = CodeWithMeUnattendedHostBundle.message("ij.light.connection.host.restarting", ids.joinToString()),
          )
        } else {
          logger<BackendIjLightService>().info(
            "Plugins need a restart, but 'ijlight.host.plugins.restart.enabled' is off; the client decides what to do after connecting")
        }
      }

      if (pluginRequests != null) {
        progress.sendPluginsProvisioned()
      }

      // A non-light client, or a light one declaring nothing, drops light mode, applies the
      // pending fallback and gets no project results.
      val projectResults = if (!isLightPeer || declaredProjects.isEmpty()) {
        logger<BackendIjLightService>().info("The connected client hands no project over, leaving ijLight mode")
        dropLightHostMode()
        emptyList()
      }
      else {
        // hasHandedOver is never cleared outside resetForTests, so every later light hello counts
        // as a renegotiation.
        if (hasHandedOver) {
          logger<BackendIjLightService>().info("A light client is renegotiating its projects; re-marking them as light.")
        }
        else if (!isIjLightBackend) {
          logger<BackendIjLightService>().warn("Got a light client on a host that is not in ijLight mode. Opening the declared projects as light.")
        }
        openLightProjects(runLifetime, declaredProjects)
      }
      IjLightClientHelloOutcome.Ready(projectResults, plugins)
    }
  }

  /**
   * Applies the client's plugin requests, or reports them all as failed if that throws.
   */
  private suspend fun provisionPlugins(requests: IjLightPluginRequests?, progress: ProgressSender): List<IjLightPluginResult> {
    // Returning no results means no restart can be requested. A non-null empty request still leads
    // to sendPluginsProvisioned in onClientHello.
    if (requests == null || requests.isEmpty) {
      return emptyList()
    }
    logger<BackendIjLightService>().info("Plugin provisioning requested by the client: $requests")
    try {
      return pluginProvisioning.provision(requests, progress::send).also {
        logger<BackendIjLightService>().info("Plugin provisioning results: $it")
      }
    }
    catch (ce: CancellationException) {
      throw ce
    }
    catch (t: Throwable) {
      logger<BackendIjLightService>().error("Plugin provisioning failed", t)
      val message = CodeWithMeUnattendedHostBundle.message("ij.light.plugins.failed", t.message ?: t.javaClass.simpleName)
      // Every requested plugin gets a FAILED result with the same message, in the order install,
      // update, enable. For example, two installs and one enable give three results.
      return buildList {
        requests.install.forEach { add(IjLightPluginResult(it.pluginId, IjLightPluginAction.INSTALL, IjLightPluginStatus.FAILED, message)) }
        requests.update.forEach { add(IjLightPluginResult(it.pluginId, IjLightPluginAction.UPDATE, IjLightPluginStatus.FAILED, message)) }
        requests.enable.forEach { add(IjLightPluginResult(it, IjLightPluginAction.ENABLE, IjLightPluginStatus.FAILED, message)) }
      }
    }
  }

  /**
   * Asks the host to restart.
   * A no-op if a restart is already on its way in this process.
   */
  internal fun scheduleHostRestart(reason: String) {
    if (restartInProgress) {
      logger<BackendIjLightService>().warn("A host restart is already on its way; ignoring: $reason")
      return
    }
    // Set before the scheduler runs, so a scheduler that throws or calls back in still blocks
    // further restarts.
    restartInProgress = true
    logger<BackendIjLightService>().info("Scheduling a host restart: $reason")
    restartScheduler(reason)
  }

  private fun defaultRestartScheduler(reason: String) {
    logger<BackendIjLightService>().info("Restarting the host: $reason")
    ExitStarter.forceExitApplication("BackendIjLightService requested restart", true)
  }

  /** Leaves ijLight mode when the client hands no project over, and applies the pending fallback. */
  internal suspend fun dropLightHostMode() {
    // The run ends even when the host is not in light mode, so earlier markers are still cleared.
    currentRun?.terminate()
    currentRun = null

    if (!isIjLightBackend) {
      logger<BackendIjLightService>().info("The host is not in ijLight mode, nothing to drop")
      return
    }

    // Read before exitIjLightBackendMode, which resets the pending fallback to the welcome screen.
    val fallback = pendingFallback
    exitIjLightBackendMode()
    logger<BackendIjLightService>().info("Falling back to $fallback after leaving ijLight mode")
    when (fallback) {
      //The frame visibility and recreation needs working on EDT
      IjLightFallback.ShowWelcomeScreen -> withContext(Dispatchers.EDT) {
        WelcomeFrame.showIfNoProjectOpened()
      }
      is IjLightFallback.OpenProject -> coroutineScope.launch {
        val project = UnattendedModeManagerImpl.instance.openProject(fallback.path)
        if (project == null) {
          logger<BackendIjLightService>().warn("Failed to open the project requested at the launch: ${fallback.path}")
          IjLightHostNotifications.launchProjectFailed(fallback.path)
          withContext(Dispatchers.EDT) {
            WelcomeFrame.showIfNoProjectOpened()
          }
        }
      }
    }
  }

  private suspend fun openLightProjects(
    runLifetime: Lifetime,
    declaredProjects: List<IjLightProjectDeclaration>,
  ): List<IjLightOpenResult> {
    logger<BackendIjLightService>().info("Light projects requested: $declaredProjects")
    val projectManager = ProjectManager.getInstance()
    // Duplicate declared paths collapse to one entry here.
    val wantedPaths = declaredProjects.mapTo(HashSet()) { it.path }
    // Projects whose path is unknown never match a declared path, so they land in the closing
    // group. Undeclared projects are closed before any declared one opens.
    val (keep, closeUnwanted) = projectManager.openProjects.toList()
      .partition { hostProjectPath(it) in wantedPaths }
    closeUnwanted.takeIf { it.isNotEmpty() }?.let {
      logger<BackendIjLightService>().warn("Closing the pre-existing projects the client did not declare: $it")
      writeIntentReadAction {
        it.forEach(projectManager::closeAndDispose)
      }
    }
    // If two kept projects share a path, the last one wins.
    val reusable = keep.associateBy { hostProjectPath(it) }

    val results = ArrayList<IjLightOpenResult>()
    for (declared in declaredProjects) {
      // A failure on one project doesn't stop the rest. Results keep the order of
      // declaredProjects, one per declaration, duplicates included.
      val opened = try {
        openDeclaredProject(declared, reusable[declared.path], runLifetime)
      }
      catch (ce: CancellationException) {
        throw ce
      }
      catch (t: Throwable) {
        logger<BackendIjLightService>().error("Failed to open the declared project '${declared.path}'", t)
        failedToOpen(declared)
      }
      results.add(opened)
    }

    concludeHandover(results)

    return results
  }

  @VisibleForTesting
  internal suspend fun concludeHandover(results: List<IjLightOpenResult>) {
    // The default exit also resets the pending fallback, so a later drop shows the welcome screen.
    if (results.any { it.opened }) {
      // Handover complete: at least one declared project is open for the client.
      exitIjLightBackendMode()
      hasHandedOver = true
      return
    }
    // Nothing could be opened: end the run and fall back to the welcome screen.
    logger<BackendIjLightService>().warn("No declared project could be opened; ending on the Welcome Screen")
    // Nothing was marked in this run, but ending it keeps the next hello or drop from terminating
    // a stale run.
    currentRun?.terminate()
    currentRun = null
    exitIjLightBackendMode()
    withContext(Dispatchers.EDT) {
      WelcomeFrame.showIfNoProjectOpened()
    }
    IjLightHostNotifications.noProjectHandedOver()
  }

  private suspend fun openDeclaredProject(
    declared: IjLightProjectDeclaration,
    existingProject: Project?,
    runLifetime: Lifetime,
  ): IjLightOpenResult {
    // Kill switch: reject every declared project without attempting to open it.
    if (Registry.`is`("ijlight.host.reject.declared.projects", false)) {
      logger<BackendIjLightService>().warn("Rejecting the declared project '${declared.path}': 'ijlight.host.reject.declared.projects' is on")
      return failedToOpen(declared)
    }

    // The project is already open at the declared path, so reuse it.
    if (existingProject != null) {
      logger<BackendIjLightService>().info("Reusing the already-open project for '${declared.path}': $existingProject")
      // The marker is cleared only by the termination handler registered below.
      existingProject.setIsRdLightBackend(true)
      // Trust is only ever raised from the client's decision, never withdrawn.
      if (declared.trusted && !TrustedProjects.isProjectTrusted(existingProject)) {
        logger<BackendIjLightService>().info("Trusting $existingProject on the client's decision")
        TrustedProjects.setProjectTrusted(existingProject, true)
      }
      existingProject.registerClientIdAlias(declared)
      markLightForConnection(runLifetime, existingProject)
      return IjLightOpenResult(declared.path, opened = true)
    }

    val rdProjectId = RdProjectId(declared.rdProjectId)
    val kernelProjectId = ProjectId.deserializeFromString(declared.kernelProjectId)

    val project = UnattendedModeManagerImpl.instance.openLightProject(
      path = declared.path,
      ids = LightProjectIds(rdProjectId, kernelProjectId),
      trusted = declared.trusted,
    ) ?: run {
      logger<BackendIjLightService>().warn("Failed to open the project: ${declared.path}")
      return failedToOpen(declared)
    }

    // Opening may yield a project whose ids differ from the declared ones. The client would
    // address it by ids that do not match, so it is closed and reported as failed.
    if (project.getRdProjectId() != rdProjectId || project.projectId() != kernelProjectId) {
      logger<BackendIjLightService>().warn("Opened project with different IDs: $project. Closing it again")
      writeIntentReadAction {
        ProjectManager.getInstance().closeAndDispose(project)
      }
      return failedToOpen(declared)
    }

    project.registerClientIdAlias(declared)
    markLightForConnection(runLifetime, project)
    return IjLightOpenResult(declared.path, opened = true)
  }

  private fun failedToOpen(declared: IjLightProjectDeclaration): IjLightOpenResult =
    IjLightOpenResult(declared.path, opened = false, message = CodeWithMeUnattendedHostBundle.message("ij.light.connection.host.failed.to.open.project"))

  /**
   * Makes the client's declared kernel project id resolve to this project on the host, if the ids differ.
   */
  private fun Project.registerClientIdAlias(declared: IjLightProjectDeclaration) {
    val clientKernelId = ProjectId.deserializeFromString(declared.kernelProjectId)
    // Also aliases when the project has no kernel id yet, since null never equals the client's id.
    if (projectIdOrNull() != clientKernelId) {
      logger<BackendIjLightService>().info("Aliasing the client's kernel id $clientKernelId to $this")
      registerProjectIdAlias(clientKernelId)
    }
  }

  /**
   * Removes the project's light backend marker when the run ends.
   */
  private fun markLightForConnection(runLifetime: Lifetime, project: Project) {
    // One handler per hello and project. It runs on the next hello, a drop, a failed handover, or
    // the end of the wire lifetime.
    runLifetime.onTermination {
      logger<BackendIjLightService>().info("Disable ijLight mode for the $project")
      project.setIsRdLightBackend(false)
    }
  }

  /**
   * The unattended host path takes precedence over the base path. A project with neither yields
   * null and is never declared or kept.
   */
  private fun hostProjectPath(project: Project): String? =
    project.getUserData(UnattendedModeManagerImpl.UNATTENDED_HOST_PROJECT_PATH_KEY) ?: project.basePath
}
