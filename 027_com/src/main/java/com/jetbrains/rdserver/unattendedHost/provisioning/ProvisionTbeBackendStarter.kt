/*
 * Runs backend provisioning as an application starter and exits the process with its outcome. On
 * the IO dispatcher it reads input from system properties, provisions, and turns any thrown error
 * into a failure result. The result goes to a file named by the input or, if input could not be
 * read, by a system property; the exit code is 0 only when a success result was written.
 */
package com.jetbrains.rdserver.unattendedHost.provisioning

import com.intellij.openapi.application.ModernApplicationStarter
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.thisLogger
import java.nio.file.Files
import java.nio.file.Path
import kotlin.system.exitProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ProvisionTbeBackendStarter : ModernApplicationStarter() {

    private companion object {
        val logger: Logger = thisLogger()
    }

    override suspend fun start(args: List<String>) {
        val exitCode = withContext(Dispatchers.IO) { runProvisioning() }
        exitProcess(exitCode)
    }

    private fun runProvisioning(): Int {
        var input: BackendProvisioningInput? = null

        val result = try {
            input = BackendProvisioningInput.fromSystemProperties()
            BackendProvisioningService().provision(input)
        }
        catch (e: BackendProvisioningException) {
            logger.warn("Backend provisioning failed: ${e.code}: ${e.message}")
            // input is still null when reading the properties threw, so the run id falls back to
            // the raw property.
            failureResult(input?.runId ?: runIdFromProperties(), e.code, e.pluginResults)
        }
        catch (e: Throwable) {
            logger.warn("Backend provisioning failed with an internal error", e)
            failureResult(input?.runId ?: runIdFromProperties(), BackendProvisioningErrorCode.INTERNAL_ERROR)
        }

        // With no usable path from the input or the property, nothing is written and the exit code
        // is 1.
        val resultFile = input?.resultFile ?: resultPathFromProperties() ?: run {
            logger.warn("Backend provisioning result path is unavailable")
            return 1
        }

        // A failed write yields exit code 1 even for a success status.
        return try {
            BackendProvisioningResultWriter().write(resultFile, result)
            if (result.status == BackendProvisioningStatus.SUCCESS) 0 else 1
        }
        catch (e: Throwable) {
            logger.warn("Cannot write the backend provisioning result", e)
            1
        }
    }

    private fun failureResult(
        runId: String,
        code: BackendProvisioningErrorCode,
        plugins: List<BackendPluginProvisioningResult> = emptyList(),
    ): BackendProvisioningResult {
        return BackendProvisioningResult(
            runId = runId,
            status = BackendProvisioningStatus.FAILURE,
            code = code.name,
            plugins = plugins,
            vmOptions = when (code) {
                // Only these two codes report a FAILED vmOptions entry with zero count and no
                // hash; other codes leave vmOptions null.
                BackendProvisioningErrorCode.VM_OPTIONS_VALIDATION_FAILED,
                BackendProvisioningErrorCode.VM_OPTIONS_STORAGE_FAILED,
                    -> BackendVmOptionsProvisioningResult(
                    action = BackendVmOptionsProvisioningAction.FAILED, count = 0, sha256 = null,
                )

                else -> null
            },
        )
    }

    /**
     * A missing property gives an empty id; longer values are cut to 256 characters.
     */
    private fun runIdFromProperties(): String = System.getProperty("jetbrains.tbe.backendProvisioning.runId").orEmpty().take(256)

    // Accepts only an absolute path to a file that does not exist yet, inside an existing directory
    private fun resultPathFromProperties(): Path? {
        val value = System.getProperty("jetbrains.tbe.backendProvisioning.resultFile") ?: return null
        val path = runCatching { Path.of(value) }.getOrNull() ?: return null
        if (!path.isAbsolute) return null
        val normalizedPath = path.normalize()
        // Checks run on the normalized path, so "/a/b/../r.json" is tested as "/a/r.json": it is
        // rejected if it exists or if "/a" is not a directory.
        if (Files.exists(normalizedPath) || normalizedPath.parent?.let { Files.isDirectory(it) } != true) return null
        return normalizedPath
    }
}
