/*
 * Keeps each module's Jupyter connection settings in step with the project's run configurations
 * when a Jupyter server run configuration is removed or its unique ID changes. Both callbacks feed
 * one loop, which reads every module's settings, skips the other connection kinds and hands
 * run-configuration-managed settings to a small function. That function returns the replacement
 * settings or null, and only non-null results are written back.
 */
package org.jetbrains.plugins.notebooks.jupyter.server

import com.intellij.execution.RunManagerListener
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import org.jetbrains.plugins.notebooks.jupyter.connections.ClassicManagedServerJupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.ConfiguredServerJupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParametersSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.RunConfigurationManagedServerJupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.execution.runConfiguration.JupyterServerRunConfiguration

class JupyterManagedServerRunManagerListener(private val project: Project) : RunManagerListener {
  override fun runConfigurationRemoved(settings: RunnerAndConfigurationSettings) {
    // Modules that referenced the removed ID stay in run-configuration-managed mode but drop the
    // reference, since settingsId becomes null. Every other module gets null from the lambda and
    // is left as it was.
    modifyModuleSettingsInLoop(settings) { params ->
      params.takeIf { it.settingsId == settings.uniqueID }?.copy(settingsId = null)
    }
  }

  override fun runConfigurationChanged(settings: RunnerAndConfigurationSettings, existingId: String?) {
    // Acts only when the ID really changed. For example, with existingId "a" and a new uniqueID
    // "b", every module holding "a" is rewritten to "b". A null existingId, or a change that keeps
    // the same ID, does nothing.
    if (existingId != null && settings.uniqueID != existingId) {
      modifyModuleSettingsInLoop(settings) { params ->
        params.takeIf { it.settingsId == existingId }?.copy(settingsId = settings.uniqueID)
      }
    }
  }

  // Replaces the connection settings of every module managed by a run configuration, when makeNewParams yields new ones
  private inline fun modifyModuleSettingsInLoop(
    settings: RunnerAndConfigurationSettings,
    makeNewParams: (RunConfigurationManagedServerJupyterModuleConnectionSettings) -> RunConfigurationManagedServerJupyterModuleConnectionSettings?
  ) {
    // Any other kind of run configuration is ignored before a single module is read.
    if (settings.configuration !is JupyterServerRunConfiguration) return
    val modules = ProjectUtil.getModules(project)
    val settingsManager = JupyterConnectionParametersSettings.getInstance(project)
    for (module in modules) {
      // The when covers all three connection kinds. External servers and classic managed servers
      // fall through as Unit, so only run-configuration-managed settings can change.
      when (val params = settingsManager.getConnectionParametersForModule(module)) {
        is ConfiguredServerJupyterModuleConnectionSettings -> Unit
        is ClassicManagedServerJupyterModuleConnectionSettings -> Unit
        is RunConfigurationManagedServerJupyterModuleConnectionSettings -> {
          val newParams = makeNewParams(params)
          // A null result means the module does not match, so nothing is written for it.
          if (newParams != null) {
            settingsManager.setConnectionParametersForModule(module, newParams)
          }
        }
      }
    }
  }
}
