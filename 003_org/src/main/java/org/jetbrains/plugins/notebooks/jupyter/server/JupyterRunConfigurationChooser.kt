/*
 * Links modules to the run configurations that launch managed Jupyter servers. Callers get the
 * implementation from the application service container and ask it for the run configuration
 * behind a module's connection settings. Default reuses the configuration whose unique ID is
 * stored in those settings, and otherwise creates one. Creation first registers the new
 * configuration with the project's RunManager, then stores its unique ID in the module's
 * connection settings, so later lookups by ID find it. getRelatedModules goes the other way, from
 * a run configuration to the modules it covers.
 */
package org.jetbrains.plugins.notebooks.jupyter.server

import com.intellij.execution.RunManager
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.util.text.UniqueNameGenerator
import com.jetbrains.python.sdk.basePath
import org.jetbrains.plugins.notebooks.jupyter.connections.ClassicManagedServerJupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.ConfiguredServerJupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParametersSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterManagedServerConfiguration
import org.jetbrains.plugins.notebooks.jupyter.connections.RunConfigurationManagedServerJupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.execution.runConfiguration.JupyterServerRunConfiguration
import org.jetbrains.plugins.notebooks.jupyter.execution.runConfiguration.JupyterServerRunConfigurationPathForm
import org.jetbrains.plugins.notebooks.jupyter.execution.runConfiguration.JupyterServerRunConfigurationType

interface JupyterRunConfigurationChooser {

  /**
   * Default never returns null here: when no stored configuration can be found, it creates and
   * registers a new one.
   */
  fun getRunnerAndConfigurationSettings(
    moduleConnectionSettings: RunConfigurationManagedServerJupyterModuleConnectionSettings,
    managedServerConfiguration: JupyterManagedServerConfiguration
  ): RunnerAndConfigurationSettings

  fun getRelatedModules(runConfSettings: RunnerAndConfigurationSettings): Collection<Module>

  companion object {

    @JvmStatic
    fun instance(): JupyterRunConfigurationChooser = ApplicationManager.getApplication().service<JupyterRunConfigurationChooser>()

    @JvmStatic
    fun runnerAndConfigurationSettings(settingsId: String, project: Project): RunnerAndConfigurationSettings? {
      // Linear search over every run configuration in the project. Returns null when no
      // configuration has this ID, for example after it was deleted.
      return RunManager.getInstance(project).allSettings.find { it.uniqueID == settingsId }
    }

    @JvmStatic
    fun createAndAddJupyterRunConfiguration(managedServerConfiguration: JupyterManagedServerConfiguration): RunnerAndConfigurationSettings {
      val module = managedServerConfiguration.module
      val project = module.project

      val runManager = RunManager.getInstance(project)
      // The result is not among the existing configuration names, so a second managed server gets
      // a distinct name rather than a duplicate of the base name.
      val runConfigurationName = UniqueNameGenerator.generateUniqueName(
        "Jupyter Managed Server",
        runManager.allConfigurationsList.map { it.name }
      )
      val runnerAndConfSettings = runManager.createConfiguration(
        runConfigurationName, JupyterServerRunConfigurationType.factory()
      )
      // The cast holds because the configuration was created from the Jupyter server run
      // configuration type's factory.
      val configuration = runnerAndConfSettings.configuration as JupyterServerRunConfiguration
      // Keeps this configuration from running more than one instance at a time.
      configuration.allowRunningInParallel = false
      configuration.name = runConfigurationName
      configuration.module = module
      configuration.jupyterOptions.apply {
        JupyterServerRunConfigurationPathForm.instance().fillDefaultDataForModule(this, module)
        val workingDirectory = managedServerConfiguration.workingDirectory ?: module.basePath
      }
      // Registered before the module settings are rewritten, so the ID stored below already
      // resolves through runnerAndConfigurationSettings.
      runManager.addConfiguration(runnerAndConfSettings)

      // point module to this server
      val settingsManager = JupyterConnectionParametersSettings.getInstance(project)
      // A module set to an external server throws IllegalStateException through error. Classic
      // managed settings are replaced by run-configuration-managed settings that carry the new ID.
      // Existing run-configuration-managed settings keep their other fields through copy, and only
      // the ID changes.
      val settings = when (val params = JupyterConnectionParametersSettings.getInstance(project).getConnectionParametersForModule(module)) {
        is ConfiguredServerJupyterModuleConnectionSettings ->
          error("Attempt to start a managed server for the module where an external server is configured")
        is ClassicManagedServerJupyterModuleConnectionSettings ->
          RunConfigurationManagedServerJupyterModuleConnectionSettings(settingsId = runnerAndConfSettings.uniqueID)
        is RunConfigurationManagedServerJupyterModuleConnectionSettings ->
          params.copy(settingsId = runnerAndConfSettings.uniqueID)
      }
      settingsManager.setConnectionParametersForModule(module, settings)

      return runnerAndConfSettings
    }
  }


  class Default : JupyterRunConfigurationChooser {
    override fun getRelatedModules(runConfSettings: RunnerAndConfigurationSettings): Collection<Module> {
      // Returns an empty list for a non-Jupyter configuration, and also when its modules value is
      // null.
      return (runConfSettings.configuration as? JupyterServerRunConfiguration)?.modules?.toList() ?: emptyList()
    }

    override fun getRunnerAndConfigurationSettings(
      moduleConnectionSettings: RunConfigurationManagedServerJupyterModuleConnectionSettings,
      managedServerConfiguration: JupyterManagedServerConfiguration
    ): RunnerAndConfigurationSettings {
      (moduleConnectionSettings.settingsId)?.let { settingsId ->
        (runnerAndConfigurationSettings(
          settingsId,
          managedServerConfiguration.module.project
        ))?.let { return it }
      }

      // Reached when the settings hold no ID or the stored ID matches no run configuration. Each
      // such call creates and registers a fresh configuration and points the module at it.
      return createAndAddJupyterRunConfiguration(managedServerConfiguration)
    }
  }
}
