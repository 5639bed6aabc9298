/*
 * Provides a module settings page that chooses between a managed Jupyter server and a user-entered
 * server URL. reset() loads the module's stored settings into the radio selection, the managed
 * form or the url field, and then lets the panel bindings fill the widgets. apply() records
 * whether anything changed, runs the panel's validation callbacks and commits the bindings. Only
 * when something changed does it build new settings from the UI and store them. For an entered
 * URL, building the settings parses the text and picks an auth handler inside a progress task.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.configuration

import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.openapi.module.Module
import com.intellij.openapi.options.BoundConfigurable
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.components.JBTextField
import com.intellij.ui.layout.PropertyBinding
import com.intellij.ui.layout.buttonGroup
import com.intellij.ui.layout.panel
import com.intellij.ui.layout.selected
import com.intellij.ui.layout.withTextBinding
import com.intellij.util.Urls
import java.net.MalformedURLException
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.connections.ConfiguredServerJupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParametersSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.ManagedServerJupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.auth.JupyterAuthHandler
import org.jetbrains.plugins.notebooks.jupyter.connections.configuration.ManagedServerSettingsForm.Companion.managedSettingsPanel

class JupyterServerModuleConfigurable(internal val module: Module) : BoundConfigurable("") {
  private val formPanel: DialogPanel

  /**
   * Reads and writes go straight to the module's stored settings with no caching, so each read
   * returns what is currently saved.
   */
  private var jupyterModuleConnectionParameters: JupyterModuleConnectionSettings
    get() = JupyterConnectionParametersSettings.getConnectionParametersForModule(module)
    set(value) = JupyterConnectionParametersSettings.setConnectionParametersForModule(module, value)

  internal val managedServerSettingsForm = ManagedServerSettingsForm()
  /**
   * Holds the URL text, trimmed when the binding commits it; reset() fills it from a stored
   * configured-server setting.
   */
  internal var url: String = ""

  /**
   * The radio selection, expressed as the settings class; it stays on the managed server until
   * reset() replaces it.
   */
  private var selectedJupyterModuleConnectionSettingsClass: Class<out JupyterModuleConnectionSettings> = ManagedServerJupyterModuleConnectionSettings::class.java

  init {
    val remoteJupyterUrlField = JBTextField()
    remoteJupyterUrlField.emptyText.text = JupyterBundle.message("jupyter.server.url.prompt")

    formPanel = panel {
      // Each radio button below carries a settings class, and the selected button's class is
      // written here when the bindings are applied.
      buttonGroup({ selectedJupyterModuleConnectionSettingsClass }, { selectedJupyterModuleConnectionSettingsClass = it }) {
        row {
          val jbRadioButton = radioButton(JupyterBundle.message("Jupyter.servers.use.managed.server"),
                                          ManagedServerJupyterModuleConnectionSettings::class.java).component
          row {
            managedSettingsPanel(managedServerSettingsForm, module, jbRadioButton.selected)
          }
        }
        row {
          val jbRadioButton = radioButton(JupyterBundle.message("Jupyter.servers.configured.server"),
                                          ConfiguredServerJupyterModuleConnectionSettings::class.java).component
          // The URL field is only editable while the configured server option is selected
          remoteJupyterUrlField(pushX)
            .withTextBinding(PropertyBinding({ url }, { url = it.trim() }))
            .enableIf(jbRadioButton.selected)
        }
      }
    }
  }

  override fun createPanel(): DialogPanel = formPanel

  override fun apply() {
    // isModified is read before super.apply() because it compares the widgets with the bound
    // values, and apply commits the widgets into those values.
    val oldConfiguration = isModified
    validateOnApply()
    super.apply()
    if (oldConfiguration) {
      connectionParametersFromUI.also {
        // Building the settings can throw RuntimeConfigurationError for a blank or unparsable URL,
        // and that error leaves this method without storing anything.
        jupyterModuleConnectionParameters = it.copy()
      }
    }
  }

  // Fails on the first validation error; warnings are ignored
  private fun validateOnApply() = formPanel.validateCallbacks.mapNotNull { it() }.firstOrNull { !it.warning }?.let { throw ConfigurationException(it.message) }

  override fun reset() {
    jupyterModuleConnectionParameters.also { jupyterModuleConnectionParameters ->
      selectedJupyterModuleConnectionSettingsClass = this.jupyterModuleConnectionParameters::class.java
      when (jupyterModuleConnectionParameters) {
        is ManagedServerJupyterModuleConnectionSettings -> managedServerSettingsForm.reset(jupyterModuleConnectionParameters)
        is ConfiguredServerJupyterModuleConnectionSettings -> {
          url = jupyterModuleConnectionParameters.persistentConnectionPresentation()
        }
      }
    }
    // Runs last so the bindings push the values just set into the widgets.
    super.reset()
  }

  private val connectionParametersFromUI: JupyterModuleConnectionSettings
    get() = when (selectedJupyterModuleConnectionSettingsClass) {
      ManagedServerJupyterModuleConnectionSettings::class.java -> managedServerSettingsForm.getConnectionSettingsFromUI()
      ConfiguredServerJupyterModuleConnectionSettings::class.java -> {
        // A blank or whitespace-only URL is rejected before any parsing.
        url.let {
          if (it.isNotBlank()) {
            try {
              // A parse failure arrives as MalformedURLException, which the catch below rethrows
              // as RuntimeConfigurationError with the parser's message.
              Urls.newFromEncoded(it).let { url ->
                // Picks the authentication handler for the server in a modal progress task
                val authHandler: JupyterAuthHandler = object : Task.WithResult<JupyterAuthHandler, RuntimeConfigurationError>(
                  module.project, JupyterBundle.message("Jupyter.servers.verifying.url"), false) {
                  override fun compute(indicator: ProgressIndicator): JupyterAuthHandler? {
                    return JupyterAuthHandler.Factory.chooseAppropriate(url)
                  }
                }.run {
                  // The task is queued first and its result read afterwards; if compute returned
                  // null, the elvis operator below throws the malformed-URL error.
                  queue()
                  result
                } ?: throw RuntimeConfigurationError("Jupyter Server URL malformed")
                // What gets stored is the handler's request form of the parsed URL, not the raw
                // field text.
                ConfiguredServerJupyterModuleConnectionSettings(authHandler.requestUrl(url).toExternalForm(), authHandler)
              }

            }
            catch (e: MalformedURLException) {
              throw RuntimeConfigurationError("Jupyter Server URL malformed: ${e.message}")
            }
          }
          else {
            throw RuntimeConfigurationError("Jupyter Server URL required")
          }
        }
      }
      else -> throw IllegalStateException("Unexpected class $selectedJupyterModuleConnectionSettingsClass")
    }

  companion object {
    private fun ConfiguredServerJupyterModuleConnectionSettings.persistentConnectionPresentation() = authHandler.requestUrl(parsedUrl).toExternalForm()
  }
}
