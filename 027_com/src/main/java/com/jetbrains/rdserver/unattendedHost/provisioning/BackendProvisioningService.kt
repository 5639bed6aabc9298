/*
 * Runs one backend provisioning pass. It checks that the process is a headless Remote Development
 * backend and reads the access token. It then holds an exclusive file lock in the system directory
 * while it fetches the configuration, reconciles plugins and then managed VM options. Finally it
 * folds the per-plugin outcomes into a single result. Its own checks fail through the fail helper,
 * which throws BackendProvisioningException.
 */
package com.jetbrains.rdserver.unattendedHost.provisioning

import com.intellij.idea.AppMode
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.platform.ide.productMode.IdeProductMode
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.channels.OverlappingFileLockException
import java.nio.file.StandardOpenOption
import java.time.Duration

internal class BackendProvisioningService {
    fun provision(input: BackendProvisioningInput): BackendProvisioningResult {
        // The mode check runs before the token read and the lock, so a wrong mode fails at once
        // without waiting on the lock.
        validateStartupMode()
        val environment = BackendIdeEnvironment.current(input.appType)
        val accessToken = BackendProvisioningCredentialsProvider
            .readAccessToken(input.credentialsFile)
        // The lock file lives under systemPath, so runs that share that directory exclude one
        // another. CREATE makes the file on first use, and nothing here deletes it.
        val lockPath = input.systemPath.resolve(LOCK_FILE_NAME)
        // The inner use releases the lock before the outer use closes the channel, on return and
        // on exceptions alike.
        FileChannel.open(
            lockPath,
            StandardOpenOption.CREATE,
            StandardOpenOption.WRITE,
        ).use { lockChannel ->
            acquireLock(lockChannel).use {
            val apiClient = BackendProvisioningApiClient(input.serverUrl, accessToken)
            val configuration = apiClient.getConfiguration(environment)
            logger.info(
                "Backend provisioning plan contains ${configuration.pluginCandidates.size} " +
                    "plugin(s) and ${configuration.vmOptions.size} VM option(s)"
            )

            // Plugins are reconciled first. Their results are kept even when some fail, and VM
            // options are still reconciled afterwards.
            val pluginResults = BackendPluginInstaller(
                pluginsPath = input.pluginsPath,
                systemPath = input.systemPath,
                apiClient = apiClient,
            ).reconcile(configuration.pluginCandidates, environment)
            val vmOptionsResult = try {
                BackendManagedVmOptionsStore(input.managedVmOptionsConfigPath)
                    .reconcile(configuration.vmOptions)
            } catch (e: BackendProvisioningException) {
                // A VM options error is rethrown as the exception that withPluginResults returns
                // for the plugin results, so no BackendProvisioningResult is returned for this
                // run.
                throw e.withPluginResults(pluginResults)
            }
            // The first failed plugin decides the run's code. For example, plugins [SUCCESS,
            // FAILURE(c1), FAILURE(c2)] give status FAILURE, c1's name as the code, and a warning
            // that counts 2.
            val failedPlugin = pluginResults.firstOrNull {
                it.status == BackendProvisioningStatus.FAILURE
            }
            if (failedPlugin != null) {
                logger.warn(
                    "Backend provisioning completed with " +
                        "${pluginResults.count { it.status == BackendProvisioningStatus.FAILURE }} failed plugin(s)"
                )
            }

            // The code is "OK" only when no plugin result is FAILURE.
            return BackendProvisioningResult(
                runId = input.runId,
                status = if (failedPlugin == null) {
                    BackendProvisioningStatus.SUCCESS
                } else {
                    BackendProvisioningStatus.FAILURE
                },
                code = failedPlugin?.code?.name ?: "OK",
                plugins = pluginResults,
                vmOptions = vmOptionsResult,
            )
            }
        }
    }

    private fun validateStartupMode() {
        // All three conditions must hold; if any one is false, the call fails with
        // INVALID_STARTUP_MODE.
        if (
            !AppMode.isHeadless() ||
            !AppMode.isRemoteDevHost() ||
            !IdeProductMode.isBackend()
        ) {
            fail(
                BackendProvisioningErrorCode.INVALID_STARTUP_MODE,
                "Provisioning must run as a headless Remote Development backend",
            )
        }
    }

    private fun acquireLock(channel: FileChannel): FileLock {
        // The deadline uses nanoTime, which is monotonic and unaffected by wall-clock changes.
        val deadline = System.nanoTime() + LOCK_TIMEOUT.toNanos()
        while (System.nanoTime() < deadline) {
            val lock = try {
                // tryLock returns null while another process holds the lock.
                // OverlappingFileLockException means this JVM already holds an overlapping lock.
                // Both count as busy and are retried.
                channel.tryLock()
            } catch (e: OverlappingFileLockException) {
                null
            }
            if (lock != null) return lock
            try {
                // The loop polls every 100 ms, so the 30-second timeout allows roughly 300
                // attempts.
                Thread.sleep(100)
            } catch (e: InterruptedException) {
                // The interrupt flag is restored before failing so callers can still see the
                // interruption. An interruption is also reported with the LOCK_TIMEOUT code.
                Thread.currentThread().interrupt()
                fail(
                    BackendProvisioningErrorCode.LOCK_TIMEOUT,
                    "Provisioning lock acquisition was interrupted",
                    e,
                )
            }
        }
        // This is reached only after the deadline passes without a lock.
        fail(
            BackendProvisioningErrorCode.LOCK_TIMEOUT,
            "Timed out waiting for the backend provisioning lock",
        )
    }

    /**
     * Because it returns Nothing, the compiler treats each call as ending the path, which lets
     * acquireLock finish without a trailing return.
     */
    private fun fail(code: BackendProvisioningErrorCode, message: String, cause: Throwable? = null): Nothing {
        throw BackendProvisioningException(code, message, cause)
    }

    private companion object {
        const val LOCK_FILE_NAME = "tbe-backend-provisioning.lock"
        val LOCK_TIMEOUT: Duration = Duration.ofSeconds(30)
        val logger: Logger = thisLogger()
    }
}
