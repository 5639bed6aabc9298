/*
 * Edits one module's Jupyter connection choice, which is either a managed server or a server given
 * by URL with a token. Two radio buttons and a URL field make up the panel, and the field is
 * enabled only while the configured-server option is selected. reset copies the stored parameters
 * into the controls, isModified compares the controls with them, and apply parses the controls and
 * stores the result. No local copy is kept: savedJupyterConnectionParameters reads and writes the
 * module's settings on every access. For a blank or malformed URL, apply throws
 * RuntimeConfigurationError before anything is stored.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.configuration

import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.openapi.module.Module
import com.intellij.openapi.options.UnnamedConfigurable
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.components.JBTextField
import com.intellij.ui.layout.panel

import java.net.MalformedURLException

import javax.swing.ButtonGroup
import javax.swing.JComponent
import javax.swing.JPanel

import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParametersSettings

class JupyterServerModuleConfigurable(private val module: Module) : UnnamedConfigurable {

  private val useManagedServerRadioButton = JBRadioButton("Use Managed Server")
  private val configureServerRadioButton = JBRadioButton("Configured Server:")
  private val urlTextField = JBTextField()
  private val formPanel: JPanel

  /**
   * Each get and set goes straight to JupyterConnectionParametersSettings for this module.
   */
  private var savedJupyterConnectionParameters: JupyterConnectionParameters
    get() {
      return JupyterConnectionParametersSettings.getConnectionParametersForModule(module)
    }
    set(value) {
      JupyterConnectionParametersSettings.setConnectionParametersForModule(module, value)
    }

  init {
    /*
     * Example presentation of this control:
     *
     * () Use Managed Server
     * () Configured Server: http://127.0.0.1:8888/?token=token
     */
    ButtonGroup().apply {
      // Sharing a ButtonGroup makes the two options mutually exclusive, so selecting one clears
      // the other.
      add(useManagedServerRadioButton)
      add(configureServerRadioButton)
    }
    urlTextField.emptyText.text = "Please enter Jupyter Server URL with token parameter"

    formPanel = panel {
      row { useManagedServerRadioButton() }
      row {
        configureServerRadioButton()
        urlTextField(pushX)
      }
    }

    // Both buttons get the listener because only the clicked button fires an action event, and
    // each click sets the field's state from configureServerRadioButton.
    listOf(useManagedServerRadioButton, configureServerRadioButton).forEach { radioButton ->
      radioButton.addActionListener {
        urlTextField.isEnabled = configureServerRadioButton.isSelected
      }
    }
  }

  override fun createComponent(): JComponent {
    return formPanel
  }

  override fun isModified(): Boolean {
    return if (savedJupyterConnectionParameters.managed) {
      /*
       Without additional logic or model this shows the following behavior:
       * Reset workspace
       * Set Configured Server:https://jupyter.example:4443/?token=t_e_x_t
       * Apply
       * Reset
       * You will see Use Managed Server is selected and disabled text field.
      */
      !useManagedServerRadioButton.isSelected
    }
    else {
      // No additional about authentication since the only one for moment is token.
      if (useManagedServerRadioButton.isSelected) {
        // Moving from a configured server to the managed one always counts as a change.
        true
      }
      else {
        // Compares against the same "url/?token=" form that reset writes, after trimming, so extra
        // spaces alone do not mark the page modified.
        persistentConnectionPresentation(savedJupyterConnectionParameters) != urlTextField.text.trim()
      }
    }
  }

  override fun apply() {
    savedJupyterConnectionParameters = getConnectionParametersFromUI().copy()
  }

  override fun reset() {
    val jupyterConnectionParameters = savedJupyterConnectionParameters.copy()

    if (savedJupyterConnectionParameters.managed) {
      useManagedServerRadioButton.isSelected = true
      // Setting isSelected in code fires no action listener, so the field's enabled state is set
      // here by hand.
      urlTextField.isEnabled = false
    }
    else {
      configureServerRadioButton.isSelected = true
      urlTextField.isEnabled = true

      // In the managed branch the field keeps whatever text it last held.
      urlTextField.text = persistentConnectionPresentation(jupyterConnectionParameters)
    }
  }

  /**
   * Used by [apply] to get the parameters to keep in [savedJupyterConnectionParameters].
   */
  private fun getConnectionParametersFromUI(): JupyterConnectionParameters {
    return if (useManagedServerRadioButton.isSelected) {
      JupyterConnectionParameters(managed = true)
    }
    else {
      val urlString = urlTextField.text
      if (urlString.isBlank()) {
        // Text made only of spaces is also rejected before any parsing.
        throw RuntimeConfigurationError("Jupyter Server URL required")
      }
      try {
        JupyterConnectionParameters.fromUrlString(urlString, true, false, false)
      }
      catch (malformed: MalformedURLException) {
        // The parse failure is rethrown as RuntimeConfigurationError with the parser's message
        // appended.
        throw RuntimeConfigurationError("Jupyter Server URL malformed: ${malformed.message}")
      }
    }
  }

  companion object {
    private fun persistentConnectionPresentation(parameters: JupyterConnectionParameters): String {
      return "${parameters.urlString}/?${JupyterConnectionParameters::token.name}=${parameters.token}"
    }
  }

}
