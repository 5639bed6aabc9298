/*
 * Application service that passes Run Targets stages of the Jupyter server run configuration to
 * extensions registered under EP_NAME. Each dispatcher walks the extension point lazily and calls
 * an extension only if it is both applicable to and enabled for the configuration; isEnabledFor is
 * skipped when isApplicableFor is false. Matching extensions share one command-line builder,
 * request or environment and are called in extension-point order. For the request, at most one
 * extension's non-null result is used, and a local request is the fallback.
 */
package org.jetbrains.plugins.notebooks.jupyter.execution.runConfiguration

import com.intellij.execution.configuration.RunConfigurationExtensionBase
import com.intellij.execution.configuration.RunConfigurationExtensionsManager
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetEnvironmentRequest
import com.intellij.execution.target.TargetProgressIndicator
import com.intellij.execution.target.TargetedCommandLineBuilder
import com.intellij.execution.target.local.LocalTargetEnvironmentRequest
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.util.containers.addIfNotNull
import kotlin.jvm.JvmStatic

@Service
class JupyterServerRunConfigurationExtensionsManager
  : RunConfigurationExtensionsManager<JupyterServerRunConfiguration, JupyterServerRunConfigurationExtensionsManager.Extension>(EP_NAME) {

  companion object {
    @JvmStatic
    val EP_NAME: ExtensionPointName<Extension> = ExtensionPointName.create("org.jetbrains.plugins.notebooks.jupyter.execution.jupyterServerRunConfigurationExtension")

    /**
     * Returns the service instance through the platform's service lookup.
     */
    @JvmStatic
    fun instance(): JupyterServerRunConfigurationExtensionsManager {
      return service()
    }
  }

  // Base class for contributors. The plain GeneralCommandLine patchCommandLine is final and only
  // logs an error, so subclasses must do their command-line work in the target-aware overload that
  // receives a TargetedCommandLineBuilder. The request, prepare and handle hooks are abstract, so
  // every extension must implement them, even as no-ops.
  abstract class Extension : RunConfigurationExtensionBase<JupyterServerRunConfiguration>() {

    /**
     * This function is not aware of Run Targets and is not supposed to be called
     */
    final override fun patchCommandLine(configuration: JupyterServerRunConfiguration, runnerSettings: RunnerSettings?, cmdLine: GeneralCommandLine, runnerId: String):
      Unit = thisLogger().error("This function is not aware of Run Targets and is not supposed to be called")

    /**
     * Interface for Run Targets API.
     * Use this function for patching of the command build by [TargetedCommandLineBuilder].
     *
     * @see [com.intellij.execution.target.TargetEnvironmentAwareRunProfile]
     */
    abstract fun patchCommandLine(configuration: JupyterServerRunConfiguration,
                                  runnerSettings: RunnerSettings?,
                                  targetEnvironment: TargetEnvironment,
                                  cmdLine: TargetedCommandLineBuilder,
                                  runnerId: String)


    /**
     * Interface for Run Targets API.
     * Use this to request for something to be uploaded onto target.
     *
     * @see [com.intellij.execution.target.TargetEnvironmentAwareRunProfile]
     */
    abstract fun createTargetEnvironmentRequest(configuration: JupyterServerRunConfiguration): TargetEnvironmentRequest?

    abstract fun prepareTargetEnvironmentRequest(configuration: JupyterServerRunConfiguration,
                                                 request: TargetEnvironmentRequest,
                                                 targetProgressIndicator: TargetProgressIndicator)

    /**
     * Interface for Run Targets API.
     * Use this to handle what has been created on the target.
     *
     * @see [com.intellij.execution.target.TargetEnvironmentAwareRunProfile]
     */
    abstract fun handleCreatedTargetEnvironment(targetEnvironment: TargetEnvironment, targetProgressIndicator: TargetProgressIndicator)
  }

  // Every matching extension edits the same TargetedCommandLineBuilder in turn, so a later
  // extension sees and can build on what earlier ones added.
  fun patchCommandLine(configuration: JupyterServerRunConfiguration,
                       runnerSettings: RunnerSettings?,
                       targetEnvironment: TargetEnvironment,
                       cmdLine: TargetedCommandLineBuilder,
                       runnerId: String) {
    getExtensionPoint().lazySequence()
      .forEach { extension ->
        if (extension.isApplicableFor(configuration) && extension.isEnabledFor(configuration, runnerSettings)) {
          extension.patchCommandLine(configuration, runnerSettings, targetEnvironment, cmdLine, runnerId)
        }
      }
  }

  // Each matching extension receives the same request and progress indicator. The configuration is
  // passed on, while runnerSettings is used only to decide whether an extension is enabled.
  fun prepareTargetEnvironmentRequest(configuration: JupyterServerRunConfiguration,
                                      runnerSettings: RunnerSettings?,
                                      request: TargetEnvironmentRequest,
                                      targetProgressIndicator: TargetProgressIndicator) {
    getExtensionPoint().lazySequence()
      .forEach { extension ->
        if (extension.isApplicableFor(configuration) && extension.isEnabledFor(configuration, runnerSettings)) {
          extension.prepareTargetEnvironmentRequest(configuration, request, targetProgressIndicator)
        }
      }
  }

  // The configuration and runnerSettings only select extensions here; the hook itself receives
  // just the created environment and the progress indicator.
  fun handleCreatedTargetEnvironment(configuration: JupyterServerRunConfiguration,
                                     runnerSettings: RunnerSettings?,
                                     targetEnvironment: TargetEnvironment,
                                     targetProgressIndicator: TargetProgressIndicator) {
    getExtensionPoint().lazySequence()
      .forEach { extension ->
        if (extension.isApplicableFor(configuration) && extension.isEnabledFor(configuration, runnerSettings)) {
          extension.handleCreatedTargetEnvironment(targetEnvironment, targetProgressIndicator)
        }
      }
  }

  // Collects the requests that matching extensions return, dropping nulls, and picks one by count.
  // With none, a fresh LocalTargetEnvironmentRequest is returned; with exactly one, that request
  // is returned. For example, if extension A returns null and B returns R, the result is R.
  @Suppress("ReplaceSizeCheckWithIsEmpty")
  fun createCustomTargetEnvironmentRequest(configuration: JupyterServerRunConfiguration, runnerSettings: RunnerSettings?): TargetEnvironmentRequest {
    val targetEnvRequests = mutableListOf<TargetEnvironmentRequest>()
    getExtensionPoint().lazySequence()
      .forEach { extension ->
        if (extension.isApplicableFor(configuration) && extension.isEnabledFor(configuration, runnerSettings)) {
          targetEnvRequests.addIfNotNull(extension.createTargetEnvironmentRequest(configuration))
        }
      }

    return when (targetEnvRequests.size) {
      0 -> LocalTargetEnvironmentRequest()
      1 -> targetEnvRequests[0]
      else -> {
        // When two or more extensions return requests, all of them are logged as an error, and the
        // method still returns the first one collected.
        thisLogger().error("Extensions returned more than one target environment request: [${targetEnvRequests.joinToString()}]")
        targetEnvRequests[0]
      }
    }
  }
}
