/*
 * Reconciles a list of requested backend plugins with what the IDE already has. Each candidate is
 * first prepared: a bundled or already-matching installed plugin is reused, and any other is
 * downloaded into a temporary directory under systemPath and validated. Plugins whose required
 * dependencies are missing are dropped, the rest are unpacked into pluginsPath, and the survivors
 * are enabled and given third-party consent. A failing non-forced candidate becomes a FAILURE
 * result and processing continues, while a failing forced candidate aborts the run with a
 * BackendProvisioningException that carries the results gathered so far. The mutable failures list
 * is threaded through every stage, and the download directory is removed in a finally block.
 */
package com.jetbrains.rdserver.unattendedHost.provisioning

import com.intellij.ide.plugins.IdeaPluginDescriptor
import com.intellij.ide.plugins.PluginDescriptorLoader
import com.intellij.ide.plugins.PluginEnabler
import com.intellij.ide.plugins.PluginInstaller
import com.intellij.ide.plugins.PluginManagementPolicy
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.ide.plugins.ThirdPartyPluginsWithoutConsentFile
import com.intellij.ide.plugins.isBrokenPlugin
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.util.io.NioFiles
import com.intellij.util.text.VersionComparatorUtil
import java.nio.file.Files
import java.nio.file.Path

/**
 * pluginsPath is where archives are unpacked, systemPath is the parent of the per-run download
 * directory, and apiClient supplies the server URL and performs the downloads.
 */
internal class BackendPluginInstaller(
    private val pluginsPath: Path,
    private val systemPath: Path,
    private val apiClient: BackendProvisioningApiClient,
) {
    /**
     * Returns at most one result per candidate, in the order of candidates, built from the
     * successes and failures keyed by plugin id; if two candidates share an id, both positions
     * receive the last result mapped to that id.
     */
    fun reconcile(
        candidates: List<BackendPluginCandidate>,
        environment: BackendIdeEnvironment,
    ): List<BackendPluginProvisioningResult> {
        // Empty input returns before any temporary directory is created.
        if (candidates.isEmpty()) return emptyList()
        val downloadDirectory = Files.createTempDirectory(systemPath, ".tbe-provisioning-download-")
        return try {
            val failures = mutableListOf<BackendPluginProvisioningResult>()
            val prepared = candidates.mapNotNull { candidate ->
                try {
                    prepare(candidate, environment, downloadDirectory)
                } catch (error: BackendProvisioningException) {
                    if (candidate.forced) {
                        // Nothing has been unpacked yet at this point, so the thrown results hold
                        // only the earlier failures plus this one.
                        throw error.withPluginResults(failures + failedResult(candidate, error.code))
                    }
                    failures += failedResult(candidate, error.code)
                    null
                }
            }
            // Dependencies are checked before unpacking, so no archive is installed for a plugin
            // that would then be rejected.
            val withSatisfiedDependencies = dropUnsatisfiedPlugins(prepared, failures)
            val installed = mutableListOf<PreparedPlugin>()
            for (plugin in withSatisfiedDependencies) {
                // A null archive means an existing descriptor is reused, so the plugin counts as
                // installed without touching disk.
                if (plugin.archive == null) {
                    installed += plugin
                    continue
                }
                try {
                    install(plugin)
                    installed += plugin
                } catch (error: BackendProvisioningException) {
                    if (plugin.candidate.forced) {
                        // The thrown results list the earlier failures, every plugin handled so
                        // far as a success, and this plugin as failed.
                        throw error.withPluginResults(failures + installed.map { it.toResult() } + failedResult(plugin.candidate, error.code))
                    }
                    failures += failedResult(plugin.candidate, error.code)
                }
            }
            // A failed installation may leave other plugins without a required dependency
            val withInstalledDependenciesSatisfied = if (installed.size == withSatisfiedDependencies.size) {
                withSatisfiedDependencies
            } else {
                dropUnsatisfiedPlugins(installed, failures)
            }
            enableAndPersistConsent(withInstalledDependenciesSatisfied, failures)
            // Each id appears either as a success or as a failure, because plugins dropped after a
            // failed install are kept only in failures.
            val resultById = (withInstalledDependenciesSatisfied.map { it.toResult() } + failures).associateBy { it.id }
            candidates.mapNotNull { resultById[it.pluginId] }
        } finally {
            deleteRecursively(downloadDirectory)
        }
    }

    /**
     * Decides what to do in this order: bundled, installed with exactly the requested version,
     * downloaded. For example, with 1.2 installed and no requested version, a downloaded 1.3 gives
     * UPDATED, 1.2 discards the archive and reuses the install, and 1.1 gives DOWNGRADED.
     */
    private fun prepare(
        candidate: BackendPluginCandidate,
        environment: BackendIdeEnvironment,
        downloadDirectory: Path,
    ): PreparedPlugin {
        val pluginId = PluginId.getId(candidate.pluginId)
        val installed = PluginManagerCore.getPlugin(pluginId)
        if (installed?.isBundled == true) {
            // A bundled plugin is never replaced, so only a null or identical requested version is
            // accepted.
            if (candidate.version != null && candidate.version != installed.version) {
                fail(
                    BackendProvisioningErrorCode.INSTALLATION_REJECTED,
                    "Requested version of bundled plugin ${candidate.pluginId} is unavailable",
                )
            }
            return PreparedPlugin(candidate, installed, installed, archive = null, enabledAction(installed))
        }
        if (installed != null && candidate.version != null && installed.version == candidate.version) {
            return PreparedPlugin(candidate, installed, installed, archive = null, enabledAction(installed))
        }

        val url = BackendPluginArchiveUrlBuilder.build(apiClient.serverUrl, environment, candidate)
        val archive = apiClient.downloadPlugin(url, downloadDirectory)
        val descriptor = validateArchive(candidate, archive)
        // Even without a requested version, a download whose version string equals the installed
        // one is discarded and the install is reused.
        if (installed != null && installed.version == descriptor.version) {
            Files.deleteIfExists(archive)
            return PreparedPlugin(candidate, installed, installed, archive = null, enabledAction(installed))
        }
        val action = when {
            installed == null -> BackendPluginProvisioningAction.INSTALLED
            // Version strings that differ but compare equal also yield UPDATED.
            VersionComparatorUtil.compare(descriptor.version, installed.version) >= 0 -> BackendPluginProvisioningAction.UPDATED
            else -> BackendPluginProvisioningAction.DOWNGRADED
        }
        return PreparedPlugin(candidate, installed, descriptor, archive, action)
    }

    /**
     * Reused plugins report ENABLED when they are currently disabled, because
     * enableAndPersistConsent will enable them, and NOOP otherwise.
     */
    private fun enabledAction(descriptor: IdeaPluginDescriptor): BackendPluginProvisioningAction =
        if (PluginEnabler.HEADLESS.isDisabled(descriptor.pluginId)) BackendPluginProvisioningAction.ENABLED
        else BackendPluginProvisioningAction.NOOP

    /**
     * Load failures, a missing descriptor, an id or version mismatch, incompatibility and broken
     * status yield ARCHIVE_VALIDATION_FAILED, whereas policy and signature refusals yield
     * INSTALLATION_REJECTED.
     */
    private fun validateArchive(candidate: BackendPluginCandidate, archive: Path): IdeaPluginDescriptor {
        val descriptor = try {
            PluginDescriptorLoader.loadDescriptorFromArtifact(archive, null)
        } catch (error: Throwable) {
            fail(BackendProvisioningErrorCode.ARCHIVE_VALIDATION_FAILED, "Cannot read plugin descriptor", error)
        } ?: fail(BackendProvisioningErrorCode.ARCHIVE_VALIDATION_FAILED, "Plugin archive contains no descriptor")

        if (descriptor.pluginId.idString != candidate.pluginId) {
            fail(BackendProvisioningErrorCode.ARCHIVE_VALIDATION_FAILED, "Plugin archive ID does not match the requested plugin")
        }
        if (candidate.version != null && descriptor.version != candidate.version) {
            fail(BackendProvisioningErrorCode.ARCHIVE_VALIDATION_FAILED, "Plugin archive version does not match the requested version")
        }
        if (!PluginManagerCore.isCompatible(descriptor)) {
            fail(BackendProvisioningErrorCode.ARCHIVE_VALIDATION_FAILED, "Plugin archive is incompatible with the current IDE build")
        }
        if (isBrokenPlugin(descriptor)) {
            fail(BackendProvisioningErrorCode.ARCHIVE_VALIDATION_FAILED, "Plugin archive is marked as broken")
        }

        val policy = PluginManagementPolicy.getInstance()
        if (!policy.canInstallPlugin(descriptor)) {
            fail(BackendProvisioningErrorCode.INSTALLATION_REJECTED, "Plugin installation is rejected by policy")
        }
        // The upgrade policy is consulted only when the archive is strictly newer than the
        // installed plugin; downgrades skip this check.
        PluginManagerCore.getPlugin(descriptor.pluginId)?.let { installed ->
            if (VersionComparatorUtil.compare(descriptor.version, installed.version) > 0 &&
                !policy.isUpgradeAllowed(installed, descriptor)
            ) fail(BackendProvisioningErrorCode.INSTALLATION_REJECTED, "Plugin update is rejected by policy")
        }
        // The source is matched case-insensitively, and any other value is verified as a
        // non-marketplace plugin.
        val isMarketplace = candidate.source.equals("MARKETPLACE", ignoreCase = true)
        if (!PluginInstaller.verifyPluginSignatureIfRequired(descriptor, archive, isMarketplace)) {
            fail(BackendProvisioningErrorCode.INSTALLATION_REJECTED, "Plugin signature policy rejected the archive")
        }
        return descriptor
    }

    // Repeatedly removes plugins whose required dependencies are neither being provisioned nor already installed,
    // until the remaining set is closed under required dependencies
    private fun dropUnsatisfiedPlugins(
        plugins: List<PreparedPlugin>,
        failures: MutableList<BackendPluginProvisioningResult>,
    ): List<PreparedPlugin> {
        var retained = plugins
        while (true) {
            // Ids come from the plugins still retained in this round, so dropping one plugin can
            // strand its dependents in the next. For example, if A requires B and B requires a
            // missing C, round one drops B and round two drops A.
            val availableIds = retained.mapTo(mutableSetOf()) { it.descriptor.pluginId }
            val unsatisfied = retained.mapNotNull { plugin ->
                plugin.descriptor.dependencies.firstOrNull {
                    !it.isOptional &&
                        it.pluginId !in availableIds &&
                        PluginManagerCore.getPlugin(it.pluginId) == null
                }?.let { plugin to it.pluginId }
            }
            // The loop terminates because every round that does not return removes at least one
            // plugin.
            if (unsatisfied.isEmpty()) return retained

            for ((plugin, missing) in unsatisfied) {
                if (plugin.candidate.forced) {
                    // The thrown results include failures added earlier in this same round for
                    // non-forced plugins.
                    throw BackendProvisioningException(
                        BackendProvisioningErrorCode.UNSATISFIED_DEPENDENCY,
                        "Plugin ${plugin.descriptor.pluginId.idString} has an unsatisfied required dependency ${missing.idString}",
                        pluginResults = failures + failedResult(plugin.candidate, BackendProvisioningErrorCode.UNSATISFIED_DEPENDENCY),
                    )
                }
                failures += failedResult(plugin.candidate, BackendProvisioningErrorCode.UNSATISFIED_DEPENDENCY)
            }
            val removed = unsatisfied.mapTo(mutableSetOf()) { it.first }
            retained = retained.filterNot { it in removed }
        }
    }

    private fun install(plugin: PreparedPlugin) {
        val archive = plugin.archive ?: return
        // The old path is normalized so that it compares correctly with the path returned by
        // unpacking.
        val oldPath = plugin.installed?.pluginPath?.toAbsolutePath()?.normalize()
        installArchive(archive, oldPath)
    }

    /**
     * The old plugin directory is deleted only after a successful unpack, and only when it differs
     * from the new location.
     */
    internal fun installArchive(archive: Path, oldPath: Path?) {
        try {
            val installedPath = PluginInstaller.unpackPlugin(archive, pluginsPath)
            if (oldPath != null && oldPath != installedPath) {
                deleteRecursively(oldPath)
            }
        } catch (error: BackendProvisioningException) {
            // Errors already classified pass through unchanged, and other exceptions are wrapped
            // as INSTALLATION_FAILED.
            throw error
        } catch (error: Exception) {
            fail(BackendProvisioningErrorCode.INSTALLATION_FAILED, "Plugin installation failed", error)
        }
    }

    private fun enableAndPersistConsent(
        prepared: List<PreparedPlugin>,
        failures: MutableList<BackendPluginProvisioningResult>,
    ) {
        if (prepared.isEmpty()) return
        val descriptors = prepared.map { it.descriptor }
        // The disabled states are read before and after enabling so that failures can be
        // identified per plugin.
        val wasDisabled = descriptors.map { it.pluginId }.filterTo(mutableSetOf()) { PluginEnabler.HEADLESS.isDisabled(it) }
        val persisted = PluginEnabler.HEADLESS.enable(descriptors)
        val nowDisabled = descriptors.map { it.pluginId }.filterTo(mutableSetOf()) { PluginEnabler.HEADLESS.isDisabled(it) }
        // If the state could not be persisted, every plugin that was disabled before is treated as not enabled
        val enablementFailures = if (!persisted && wasDisabled.isNotEmpty()) wasDisabled else nowDisabled
        if (enablementFailures.isNotEmpty()) {
            // Any enablement failure aborts the run even for non-forced plugins, marking only the
            // plugins that failed to enable as FAILED.
            val results = prepared.map { plugin ->
                plugin.toResult().let { result ->
                    if (plugin.descriptor.pluginId in enablementFailures) {
                        result.copy(
                            action = BackendPluginProvisioningAction.FAILED,
                            status = BackendProvisioningStatus.FAILURE,
                            code = BackendProvisioningErrorCode.INSTALLATION_FAILED,
                        )
                    } else {
                        result
                    }
                }
            }
            throw BackendProvisioningException(
                BackendProvisioningErrorCode.INSTALLATION_FAILED,
                "Installed plugins could not be enabled",
                pluginResults = failures + results,
            )
        }

        // Consent is given only to plugins actually unpacked from an archive whose vendor is not
        // trusted; reused plugins are skipped.
        val thirdPartyPluginIds = prepared
            .asSequence()
            .filter { it.archive != null && !PluginManagerCore.isVendorTrusted(it.descriptor) }
            .map { it.descriptor.pluginId }
            .toSet()
        if (thirdPartyPluginIds.isNotEmpty()) {
            ThirdPartyPluginsWithoutConsentFile.giveConsentToSpecificThirdPartyPlugins(thirdPartyPluginIds)
        }
    }

    private fun deleteRecursively(path: Path) {
        if (Files.exists(path)) NioFiles.deleteRecursively(path)
    }

    /**
     * Reports the requested version alongside the version that is now active.
     */
    private fun PreparedPlugin.toResult(): BackendPluginProvisioningResult = BackendPluginProvisioningResult(
        candidate.pluginId,
        candidate.version,
        descriptor.version,
        candidate.forced,
        action,
        BackendProvisioningStatus.SUCCESS,
    )

    /**
     * A failed result has no resulting version, so that field is null.
     */
    private fun failedResult(
        candidate: BackendPluginCandidate,
        code: BackendProvisioningErrorCode,
    ): BackendPluginProvisioningResult = BackendPluginProvisioningResult(
        candidate.pluginId,
        candidate.version,
        null,
        candidate.forced,
        BackendPluginProvisioningAction.FAILED,
        BackendProvisioningStatus.FAILURE,
        code,
    )

    private fun fail(
        code: BackendProvisioningErrorCode,
        message: String,
        cause: Throwable? = null,
    ): Nothing = throw BackendProvisioningException(code, message, cause)

    /**
     * installed is the descriptor present before provisioning, or null if there was none;
     * descriptor is the one that will be active afterwards; archive is non-null only when
     * unpacking is still needed.
     */
    private data class PreparedPlugin(
        val candidate: BackendPluginCandidate,
        val installed: IdeaPluginDescriptor?,
        val descriptor: IdeaPluginDescriptor,
        val archive: Path?,
        val action: BackendPluginProvisioningAction,
    )
}
