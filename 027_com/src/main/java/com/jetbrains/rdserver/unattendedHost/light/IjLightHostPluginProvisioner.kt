/*
 * Answers a client's plugin requests on the host and returns a status for each requested plugin
 * id. describePlugins and policy report what is present and whether installing is allowed.
 * provision checks two registry flags, marks excluded ids as skipped, then runs enable before
 * installOrUpdate and concatenates their results. enable switches on disabled plugins through the
 * headless enabler on the EDT. installOrUpdate resolves compatible marketplace builds through
 * BackendPluginSyncOps, filters them by the client's requested version and installs them in one
 * call; cancellation is rethrown and other failures become FAILED results.
 */
package com.jetbrains.rdserver.unattendedHost.light

import com.intellij.ide.plugins.IdeaPluginDescriptor
import com.intellij.ide.plugins.PluginEnabler
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.plugins.backend.split.BackendPluginSyncOps
import com.intellij.platform.plugins.shared.split.base.versionsMatch
import com.intellij.platform.split.protocol.IjLightHostPluginHeader
import com.intellij.platform.split.protocol.IjLightHostPluginPolicy
import com.intellij.platform.split.protocol.IjLightPluginAction
import com.intellij.platform.split.protocol.IjLightPluginInstallRequest
import com.intellij.platform.split.protocol.IjLightPluginRequests
import com.intellij.platform.split.protocol.IjLightPluginResult
import com.intellij.platform.split.protocol.IjLightPluginStatus
import com.jetbrains.rdserver.unattendedHost.CodeWithMeUnattendedHostBundle.message
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Provisions plugins on the host for IJ Light. Handles the [IjLightPluginAction.ENABLE], [IjLightPluginAction.INSTALL], [IjLightPluginAction.UPDATE] actions.
 */
class IjLightHostPluginProvisioner : IjLightPluginProvisioning {

  /**
   * Covers every plugin in the plugin set, not only loaded ones; isLoadedOnBackend tells loaded
   * plugins apart from ones that are merely present.
   */
  override fun describePlugins(): List<IjLightHostPluginHeader> =
    PluginManagerCore.getPluginSet().allPlugins.map {
      IjLightHostPluginHeader(
        pluginId = it.pluginId.idString,
        version = it.version,
        isImplementationDetail = it.isImplementationDetail,
        isLoadedOnBackend = PluginManagerCore.isLoaded(it),
      )
    }

  /**
   * Installing is allowed only when the registry key is on (default true) and the backend sync
   * also permits installing.
   */
  override fun policy(): IjLightHostPluginPolicy =
    IjLightHostPluginPolicy(
      installAllowed = Registry.`is`("ijlight.host.plugins.provisioning.enabled", true) && BackendPluginSyncOps.isInstallOnBackendAllowed(),
      excludedPluginIds = BackendPluginSyncOps.excludedFromSyncPluginIds().toList(),
    )

  override suspend fun provision(
    requests: IjLightPluginRequests,
    progress: suspend (status: String) -> Unit,
  ): List<IjLightPluginResult> {
    if (Registry.`is`("ijlight.host.plugins.simulate.restart", false)) {
      // Debugging escape hatch: pretend the provisioning needs a product restart to take effect, without actually installing, enabling or
      // updating anything.
      logger.warn("Simulating a restart-requiring provisioning: 'ijlight.host.plugins.simulate.restart' is on")
      // Each request gets its own result, so an id listed under both install and update yields two
      // NEEDS_RESTART results.
      return byAction(requests).map { (pluginId, action) -> IjLightPluginResult(pluginId, action, IjLightPluginStatus.NEEDS_RESTART) }
    }
    val policy = policy()
    // A forbidden install skips enable requests too, not only install and update.
    if (!policy.installAllowed) {
      val message = message("ij.light.plugins.skipped.install.forbidden")
      return byAction(requests).map { (pluginId, action) -> IjLightPluginResult(pluginId, action, IjLightPluginStatus.SKIPPED, message) }
    }

    val results = mutableListOf<IjLightPluginResult>()
    val excluded = policy.excludedPluginIds.toSet()
    val excludedMessage = message("ij.light.plugins.skipped.excluded")
    // Report plugins that are configured to be excluded from sync
    for ((pluginId, action) in byAction(requests)) {
      // An excluded id is answered here for each action it was requested under, and the filters
      // below keep it out of enable and installOrUpdate so it is not answered again.
      if (pluginId in excluded) {
        results += IjLightPluginResult(pluginId, action, IjLightPluginStatus.SKIPPED, excludedMessage)
      }
    }

    // ENABLE the rest
    results += enable(requests.enable.filter { it !in excluded }, progress)
    // Then INSTALL and UPDATE both actions together
    results += installOrUpdate(requests.install.filter { it.pluginId !in excluded }, requests.update.filter { it.pluginId !in excluded }, progress)
    // Results are ordered as excluded skips first, then enable results, then install and update
    // results.
    return results
  }

  /**
   * Ids that are not installed or already enabled are answered at once; the remaining disabled
   * descriptors are enabled together in one batch.
   */
  private suspend fun enable(ids: List<String>, progress: suspend (String) -> Unit): List<IjLightPluginResult> {
    if (ids.isEmpty()) return emptyList()
    val action = IjLightPluginAction.ENABLE
    val results = mutableListOf<IjLightPluginResult>()
    // Plugins that still need to be enabled
    val toEnable = mutableListOf<IdeaPluginDescriptor>()
    for (id in ids) {
      // No plugin - can't be enabled
      val descriptor = PluginManagerCore.getPlugin(PluginId.getId(id))
      if (descriptor == null) {
        results += IjLightPluginResult(id, action, IjLightPluginStatus.SKIPPED, message("ij.light.plugins.skipped.not.installed"))
        continue
      }

      // Already enabled - done if it is loaded, otherwise it can't be loaded
      if (!PluginEnabler.HEADLESS.isDisabled(descriptor.pluginId)) {
        // An enabled plugin that is not loaded cannot be helped by enabling it again, so it is
        // reported as skipped rather than done.
        val status = if (PluginManagerCore.isLoaded(descriptor)) IjLightPluginStatus.DONE else IjLightPluginStatus.SKIPPED
        val message = if (status == IjLightPluginStatus.DONE) "" else message("ij.light.plugins.skipped.not.loadable")
        results += IjLightPluginResult(id, action, status, message)
        continue
      }

      toEnable += descriptor
    }
    // Returns without reporting progress when every id was answered above.
    if (toEnable.isEmpty()) return results

    progress(message("ij.light.plugins.progress.enabling", toEnable.joinToString { it.name }))
    try {
      // Runs on the EDT, and the single boolean it returns sets the status of the whole batch:
      // false means a restart is needed.
      val loaded = withContext(Dispatchers.EDT) { PluginEnabler.HEADLESS.enableLoaded(toEnable) }
      val status = if (loaded) IjLightPluginStatus.DONE else IjLightPluginStatus.NEEDS_RESTART
      logger.info("Enabled on the host: ${toEnable.map { it.pluginId }} -> $status")

      results += toEnable.map { IjLightPluginResult(it.pluginId.idString, action, status) }
    }
    catch (e: CancellationException) {
      // Rethrown so the coroutine is cancelled instead of reporting a failure, because the
      // Throwable catch below would otherwise swallow it.
      throw e
    }
    catch (e: Throwable) {
      logger.warn("Failed to enable ${toEnable.map { it.pluginId }} on the host", e)
      // A failure marks every plugin in the batch as FAILED with the exception's message.
      results += toEnable.map { IjLightPluginResult(it.pluginId.idString, action, IjLightPluginStatus.FAILED, failedMessage(e)) }
    }

    return results
  }

  /**
   * Because update entries are added last, an id requested for both install and update maps to
   * UPDATE, and versionById keeps the update's version for it as well.
   */
  internal suspend fun installOrUpdate(
    install: List<IjLightPluginInstallRequest>,
    update: List<IjLightPluginInstallRequest>,
    progress: suspend (String) -> Unit,
  ): List<IjLightPluginResult> {
    // The same plugin might be requested for install and update - prioritize update action
    val actionById = install.associateBy({ it.pluginId }, { IjLightPluginAction.INSTALL })
      .plus(update.associateBy({ it.pluginId }, { IjLightPluginAction.UPDATE }))
    // Returns early when neither list has requests, so no progress message is shown and nothing is
    // resolved.
    if (actionById.isEmpty()) return emptyList()
    // The exact plugin version the client already has, when specified. When set, the plugin is installed only if the marketplace offers this
    // version
    val versionById = (install + update).associate { it.pluginId to it.version }

    val results = mutableListOf<IjLightPluginResult>()
    try {
      progress(message("ij.light.plugins.progress.resolving", actionById.keys.joinToString()))
      // The resolved updates are used twice: filtered into downloaders here, and their pluginNods
      // are passed to the install call below.
      val updates = BackendPluginSyncOps.resolveUpdates(actionById.keys.map { PluginId.getId(it) })
      // Only the compatible updates of the requested plugins
      val offered = BackendPluginSyncOps.filterCompatibleUpdates(updates).filter { it.id.idString in actionById.keys }
      // Install only the build the client has, or any build if none was specified; versions are compared with `versionsMatch`
      val (toDownload, otherVersion) = offered.partition { downloader ->
        val requestedVersion = versionById[downloader.id.idString]
        // With no requested version, any offered build is downloaded; with a requested version,
        // the offered build is downloaded only if versionsMatch accepts it, otherwise the plugin
        // goes to otherVersion.
        requestedVersion == null || requestedVersion.versionsMatch(downloader.pluginVersion)
      }
      for (downloader in otherVersion) {
        val pluginId = downloader.id.idString
        val requestedVersion = requireNotNull(versionById[pluginId])
        val offeredVersion = requireNotNull(downloader.pluginVersion)
        logger.info("Not installing $pluginId on the host: the client has $requestedVersion, the marketplace offers $offeredVersion")
        results += IjLightPluginResult(
          pluginId, actionById.getValue(pluginId), IjLightPluginStatus.SKIPPED,
          message("ij.light.plugins.skipped.version.unavailable", requestedVersion, offeredVersion)
        )
      }
      val resolvedIds = toDownload.mapTo(HashSet()) { it.id.idString }
      // At this point only the version-mismatch skips have been answered.
      val answered = results.mapTo(HashSet()) { it.pluginId }
      // No downloader for some requested ids - no compatible version was found to install
      for ((pluginId, action) in actionById) {
        // For example, with A, B and C requested, where A is offered in the client's version, B
        // only in another version and C not at all, only C gets this message.
        if (pluginId !in resolvedIds && pluginId !in answered) {
          results += IjLightPluginResult(pluginId, action, IjLightPluginStatus.SKIPPED, message("ij.light.plugins.skipped.no.compatible.version"))
        }
      }
      // No install call is made when nothing matched.
      if (toDownload.isEmpty()) return results

      progress(message("ij.light.plugins.progress.installing", toDownload.joinToString { it.pluginName }))
      // One install call covers all downloaders, so the outcome applies to every resolved id.
      val outcome = BackendPluginSyncOps.install(toDownload, updates.pluginNods)
      for (pluginId in resolvedIds) {
        if (outcome is BackendPluginSyncOps.InstallOutcome.Success) {
          // restartRequired is a global flag, so a plugin might install dynamically and still need a restart
          val status = when {
            // restartRequired outranks a dynamic load, so a plugin loaded without restart still
            // reports NEEDS_RESTART when the flag is set.
            outcome.restartRequired -> IjLightPluginStatus.NEEDS_RESTART
            PluginId.getId(pluginId) in outcome.loadedDynamically -> IjLightPluginStatus.DONE
            else -> IjLightPluginStatus.NEEDS_RESTART
          }
          results += IjLightPluginResult(pluginId, actionById.getValue(pluginId), status)
        }
        else {
          // Any outcome other than Success fails every resolved id with the same generic message.
          results += IjLightPluginResult(pluginId, actionById.getValue(pluginId), IjLightPluginStatus.FAILED, message("ij.light.plugins.failed.install"))
        }
      }
    }
    catch (e: CancellationException) {
      // Rethrown so cancellation propagates instead of being turned into FAILED results.
      throw e
    }
    catch (e: Throwable) {
      logger.warn("Failed to install ${actionById.keys} on the host", e)
      // Only ids not yet answered are marked FAILED, so skips recorded before the exception keep
      // their status.
      val answered = results.mapTo(HashSet()) { it.pluginId }
      for ((id, action) in actionById) if (id !in answered) results += IjLightPluginResult(id, action, IjLightPluginStatus.FAILED, failedMessage(e))
    }

    return results
  }

  /**
   * Falls back to the exception's simple class name when it has no message.
   */
  private fun failedMessage(e: Throwable): String = message("ij.light.plugins.failed", e.message ?: e.javaClass.simpleName)

  /**
   * Lists install, then update, then enable requests, keeping duplicates, so the same id can
   * appear once per action.
   */
  private fun byAction(requests: IjLightPluginRequests): List<Pair<String, IjLightPluginAction>> =
    requests.install.map { it.pluginId to IjLightPluginAction.INSTALL } +
    requests.update.map { it.pluginId to IjLightPluginAction.UPDATE } +
    requests.enable.map { it to IjLightPluginAction.ENABLE }

  companion object {
    /**
     * One logger is shared by all instances.
     */
    private val logger = Logger.getInstance(IjLightHostPluginProvisioner::class.java)
  }
}
