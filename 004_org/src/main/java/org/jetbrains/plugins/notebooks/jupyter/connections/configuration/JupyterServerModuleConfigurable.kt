/*
 * Edits which Jupyter server a module connects to: a radio group picks either the managed-server
 * form or a URL field, and the choice is kept as the matching JupyterModuleConnectionSettings
 * subclass. reset copies the module's saved settings into the class selector, the URL or the
 * managed form before the panel reloads its controls. apply validates, pushes the UI into those
 * fields, then builds new settings from them and saves a copy. A typed URL is parsed and checked
 * by VerifyUrlTask, and its corrected form, not the raw text, is what gets saved.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.configuration

import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.openapi.module.Module
import com.intellij.openapi.options.BoundConfigurable
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.components.JBTextField
import com.intellij.ui.layout.PropertyBinding
import com.intellij.ui.layout.panel
import com.intellij.ui.layout.withTextBinding
import com.intellij.util.Urls
import java.net.MalformedURLException
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.connections.ConfiguredServerJupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParametersSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.ManagedServerJupyterModuleConnectionSettings

class JupyterServerModuleConfigurable(private val module: Module) : BoundConfigurable("") {
  private val formPanel: DialogPanel
  private val managedServerSettingsForm = ManagedServerSettingsForm()
  private var url = ""
  private var selectedJupyterModuleConnectionSettingsClass: Class<out JupyterModuleConnectionSettings> = ManagedServerJupyterModuleConnectionSettings::class.java
  /**
   * Every read and write goes straight to the module's stored settings; nothing is cached in this
   * class.
   */
  private var savedJupyterConnectionParameters: JupyterModuleConnectionSettings
    get() = JupyterConnectionParametersSettings.getConnectionParametersForModule(module)
    set(value) = JupyterConnectionParametersSettings.setConnectionParametersForModule(module, value)

  init {
    val urlTextField = JBTextField()
    urlTextField.emptyText.text = JupyterBundle.message("jupyter.server.url.prompt")
    formPanel = panel {
      buttonGroup(
        { selectedJupyterModuleConnectionSettingsClass },
        { selectedJupyterModuleConnectionSettingsClass = it }) {
        value(ManagedServerJupyterModuleConnectionSettings::class.java) { managedServerSettingsForm.panel }
        value(ConfiguredServerJupyterModuleConnectionSettings::class.java, JupyterBundle.message("jupyter.connection.configured.url")) {
          row(JupyterBundle.message("jupyter.connection.configured.url.to.server")) {
            urlTextField().withTextBinding(PropertyBinding({ url }, { url = it }))
          }
        }
      }
    }
  }

  override fun createPanel(): DialogPanel = formPanel

  override fun apply() {
    // Captured before super.apply(), which copies the UI into the bound fields and would leave
    // isModified false afterwards.
    val modified = isModified
    validateOnApply()
    super.apply()
    if (modified) {
      val parameters = getConnectionParametersFromUI()
      savedJupyterConnectionParameters = parameters.copy()
    }
  }

  private fun validateOnApply() {
    // Only a blocking error stops apply: warnings are skipped and the first non-warning result
    // becomes a ConfigurationException.
    formPanel.validateCallbacks
      .mapNotNull { it() }
      .firstOrNull { !it.warning }
      ?.let { throw ConfigurationException(it.message) }
  }

  override fun reset() {
    val settings = savedJupyterConnectionParameters
    selectedJupyterModuleConnectionSettingsClass = savedJupyterConnectionParameters.javaClass
    when (settings) {
      is ManagedServerJupyterModuleConnectionSettings -> managedServerSettingsForm.reset(settings)
      is ConfiguredServerJupyterModuleConnectionSettings -> url = settings.persistentConnectionPresentation()
    }
    // Runs last because it copies the fields set above into the radio buttons and the URL field.
    super.reset()
  }

  private fun getConnectionParametersFromUI(): JupyterModuleConnectionSettings {
    return when (selectedJupyterModuleConnectionSettingsClass) {
      ManagedServerJupyterModuleConnectionSettings::class.java -> managedServerSettingsForm.getConnectionSettingsFromUI()
      ConfiguredServerJupyterModuleConnectionSettings::class.java -> {
        val text = url
        // Blank or whitespace-only input is rejected before any parsing or verification.
        if (text.isBlank()) {
          throw RuntimeConfigurationError(JupyterBundle.message("Jupyter.server.url.required"))
        }
        else {
          try {
            val parsedUrl = Urls.newFromEncoded(text)
            // A null result from the verification task is reported as a malformed URL, like a
            // parse failure; otherwise its fixed URL and auth handler form the saved settings.
            val (authHandler, fixedUrl) = VerifyUrlTask(this, parsedUrl, module.project, JupyterBundle.message("Jupyter.servers.verifying.url"), false).let {
              it.queue()
              it.result
            } ?: throw RuntimeConfigurationError(JupyterBundle.message("Jupyter.server.url.malformed"))
            ConfiguredServerJupyterModuleConnectionSettings(fixedUrl.toExternalForm(), authHandler)
          }
          catch (e: MalformedURLException) {
            throw RuntimeConfigurationError(JupyterBundle.message("Jupyter.server.url.malformed.message", e.message.toString()))
          }
        }
      }
      else -> error("Unexpected class $selectedJupyterModuleConnectionSettingsClass")
    }
  }

  companion object {

    /**
     * Text shown in the URL field for saved settings, taken from the parsed URL's external form.
     */
    private fun ConfiguredServerJupyterModuleConnectionSettings.persistentConnectionPresentation(): String =
      parsedUrl.toExternalForm()
  }
}
