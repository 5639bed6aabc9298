/*
 * Builds the fragmented settings editor for the Jupyter server run configuration. A nested UI
 * class keeps the Jupyter path model, command-line arguments and environment variables as plain
 * fields bound to a DSL panel. resetFrom copies options into those fields and then refreshes the
 * panel. applyTo pushes panel input into the fields and writes them back to the options. The main
 * fragment sends reset, apply and validation through that class, followed by before-run and logs
 * fragments.
 */
package org.jetbrains.plugins.notebooks.jupyter.execution.runConfiguration

import com.intellij.diagnostic.logging.LogsGroupFragment
import com.intellij.execution.ExecutionBundle
import com.intellij.execution.configuration.EnvironmentVariablesTextFieldWithBrowseButton
import com.intellij.execution.ui.BeforeRunComponent
import com.intellij.execution.ui.BeforeRunFragment
import com.intellij.execution.ui.RunConfigurationFragmentedEditor
import com.intellij.execution.ui.SettingsEditorFragment
import com.intellij.execution.ui.utils.fragments
import com.intellij.openapi.Disposable
import com.intellij.openapi.module.Module
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.toMutableProperty
import com.intellij.util.text.nullize
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle

class JupyterServerSettingsEditor(runConfiguration: JupyterServerRunConfiguration) : RunConfigurationFragmentedEditor<JupyterServerRunConfiguration>(
  runConfiguration,
  JupyterServerRunConfigurationExtensionsManager.instance()
) {
  class MainFragmentUI(parentDisposable: Disposable, module: Module?) {
    var jupyterPath = JupyterServerRunConfigurationPathForm.instance().makeJupyterPathModel()
    var commandLineArguments = ""
    var environmentVariables = mapOf<String, String>()

    /**
     * The text field and environment-variable field read and write the fields above through
     * bindings, so values move only on panel.reset or panel.apply.
     */
    val panel: DialogPanel = panel {
      JupyterServerRunConfigurationPathForm.instance().addComponents(jupyterPath, this, module)
      row(JupyterBundle.message("jupyter.server.run.configuration.command.line.arguments")) {
        textField().bindText(this@MainFragmentUI::commandLineArguments)
      }
      row(ExecutionBundle.message("environment.variables.fragment.name")) {
        cell(EnvironmentVariablesTextFieldWithBrowseButton())
          .bind({ it.envs }, { component, envs -> component.envs = envs }, this@MainFragmentUI::environmentVariables.toMutableProperty())
      }
    }.apply {
      // Validators are tied to the given disposable and are released with it.
      registerValidators(parentDisposable)
    }

    /**
     * The fields must be set before panel.reset, because the reset reads the bound fields into the
     * components.
     */
    fun resetFrom(options: AbstractJupyterServerRunConfigurationOptions) {
      JupyterServerRunConfigurationPathForm.instance().load(jupyterPath, options)
      commandLineArguments = options.commandLineArguments ?: ""
      environmentVariables = options.environmentVariables
      panel.reset()
    }

    /**
     * panel.apply runs first so the fields hold what the user typed before they are saved. The
     * returned list holds the panel's validation results.
     */
    fun applyTo(options: AbstractJupyterServerRunConfigurationOptions): List<ValidationInfo> {
      panel.apply()
      JupyterServerRunConfigurationPathForm.instance().save(jupyterPath, options)
      // nullize turns an empty argument string into null.
      options.commandLineArguments = commandLineArguments.nullize()
      options.environmentVariables = environmentVariables.toMutableMap()
      return panel.validateAll()
    }
  }

  /**
   * The editor itself is the parent disposable for the panel's validators.
   */
  internal val mainFragmentUI = MainFragmentUI(this, runConfiguration.configurationModule.module)

  init {
    val module = runConfiguration.defaultModule
    if (module != null) {
      // A path is suggested only when the configuration has a default module.
      mainFragmentUI.jupyterPath.suggestPathForModule(module)
    }
  }

  override fun createRunFragments(): List<SettingsEditorFragment<JupyterServerRunConfiguration, *>> =
    fragments<JupyterServerRunConfiguration>(JupyterBundle.message("jupyter.server.run.configuration.fragment.title"), "JupyterServerSettingsEditor") {
      fragment("main-id", mainFragmentUI.panel) {
        reset = { settings, _ -> mainFragmentUI.resetFrom(settings.options) }
        apply = { settings, _ -> mainFragmentUI.applyTo(settings.options) }
        // Validation reuses applyTo, so validating also writes the current input into the settings
        // options.
        validation = { settings, _ -> mainFragmentUI.applyTo(settings.options) }
      }
      val beforeRunComponent = BeforeRunComponent(this@JupyterServerSettingsEditor)
      customFragment(BeforeRunFragment.createBeforeRun<JupyterServerRunConfiguration>(beforeRunComponent, null))
      for (fragment in BeforeRunFragment.createGroup<JupyterServerRunConfiguration>()) {
        customFragment(fragment)
      }
      customFragment(LogsGroupFragment())
    }
}
