/*
 * Builds the Datalore settings page. It always has a publishing section, and adds an endpoint
 * section only in internal mode. Each section is a Row lambda built once when the configurable is
 * constructed and run later by createPanel. The lambdas bind Swing components to config or auth
 * properties through withBinding, so BoundConfigurable reads, compares and writes the values
 * through those bindings. Both endpoint sections come from one builder, in which a preset combo
 * box fills the URL and port fields.
 */
package com.jetbrains.intellij.datalore.config

import com.intellij.openapi.options.BoundConfigurable
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.PortField
import com.intellij.ui.layout.Row
import com.intellij.ui.layout.PropertyBinding
import com.intellij.ui.layout.panel
import com.jetbrains.intellij.datalore.DataloreBundle
import com.jetbrains.intellij.datalore.IS_INTERNAL_MODE
import com.jetbrains.intellij.datalore.actions.publishing.handlers.PublishingSignOutActionHandler
import com.jetbrains.intellij.datalore.services.AuthService

import javax.swing.DefaultComboBoxModel
import javax.swing.JButton
import javax.swing.JTextField

import kotlin.reflect.KMutableProperty0

class DataloreConfigurable : BoundConfigurable(DataloreBundle.message("datalore.title")),
  SearchableConfigurable, Configurable.NoScroll {

  override fun getId() = "datalore.settings"
  private val myAuthService = AuthService.getInstance()
  private val myPluginConfig = PluginConfig.getInstance()
  private val myDataloreEndpointConfig = DataloreEndpointConfig.getInstance()

  /**
   * DefaultComboBoxModel takes an array, so the preset lists are turned into arrays here, before
   * the panel builders below read them.
   */
  private val myDataloreEndpoints: Array<DataloreEndpoint> = DataloreEndpointPresetService.defaultPresets.toTypedArray()
  private val myPublishingEndpoints: Array<DataloreEndpoint> = DataloreEndpointPresetService.defaultPublishingPresets.toTypedArray()

  override fun createPanel(): DialogPanel {
    return panel {
      if (IS_INTERNAL_MODE) {
        titledRow(DataloreBundle.message("datalore.preferences.labels.endpoint")) {
          endpointPanel()
        }
      }
      titledRow(DataloreBundle.message("datalore.preferences.labels.publishing")) {
        publishingPanel()
      }
    }
  }

  /**
   * Property initializers run in declaration order, so this must stay below the preset arrays and
   * myDataloreEndpointConfig that it captures.
   */
  private val endpointPanel = abstractEndpointPanel(myDataloreEndpoints,
    DataloreBundle.message("datalore.endpoint.url.label"),
    myDataloreEndpointConfig::endpointUrl,
    myDataloreEndpointConfig::endpointPort,
    myDataloreEndpointConfig::endpointAlias)

  private val publishingEndpointPanel = abstractEndpointPanel(myPublishingEndpoints,
    DataloreBundle.message("datalore.publishing.url.label"),
    myDataloreEndpointConfig::publishingEndpointUrl,
    myDataloreEndpointConfig::publishingPort,
    myDataloreEndpointConfig::publishingAlias)

  private val publishingTokenPanel: Row.() -> Unit = {
    val publishingTokenField = JTextField().apply {
      // Outside internal mode the token field is disabled, so it only shows the stored token.
      isEnabled = IS_INTERNAL_MODE
    }
    val signOutButton = JButton(DataloreBundle.message("datalore.publishing.token.sign_out")).apply {
      // The button starts enabled only while a publishing sign-in exists. A click signs out,
      // empties the field and disables the button, so it cannot be pressed twice.
      isEnabled = myAuthService.isPublishedSignedIn()
      addActionListener {
        PublishingSignOutActionHandler().signOut()
        publishingTokenField.text = null
        isEnabled = false
      }
    }
    row {
      label(DataloreBundle.message("datalore.publishing.token.label"))
      // The token is trimmed when shown and when read. A missing token shows as an empty field.
      publishingTokenField(growX, pushX).withBinding(
        componentGet = { comp ->
          comp.text.trim()
        },
        componentSet = { comp, value ->
          comp.text = value.trim()
        },
        prop = PropertyBinding(
          get = { myAuthService.getPublishingToken() ?: "" },
          set = { value ->
            myAuthService.setPublishingToken(value.trim())
          }
        ))
      signOutButton()
    }
  }

  private val publishingPanel: Row.() -> Unit = {

    publishingTokenPanel()
    if (IS_INTERNAL_MODE) {
      publishingEndpointPanel()
    }

    row {
      checkBox(DataloreBundle.message("datalore.publishing.settings.show_upload"), myPluginConfig::showUploadDialog)
    }
  }

  private fun abstractEndpointPanel(presets: Array<DataloreEndpoint>,
                                    urlLabel: String,
                                    urlProperty: KMutableProperty0<String>,
                                    portProperty: KMutableProperty0<Int>,
                                    aliasProperty: KMutableProperty0<String>): Row.() -> Unit {
    // Each builder call creates its own components, so the endpoint and publishing sections never
    // share fields.
    val urlTextField = JTextField()
    val portField = PortField()
    val presetsComboBox = ComboBox(DefaultComboBoxModel(presets)).apply {
      // Picking a preset overwrites the URL and port fields with that preset's values, discarding
      // any manual edits.
      addActionListener {
        val endpoint = selectedItem as DataloreEndpoint
        urlTextField.text = endpoint.url
        portField.value = endpoint.port
      }
    }

    return {
      row(urlLabel) {
        urlTextField().withBinding(
          componentGet = { comp -> comp.text.processUrlInput() },
          componentSet = { comp, value -> comp.text = value.trim() },
          prop = PropertyBinding(urlProperty.getter, urlProperty.setter)
        )
      }
      row(DataloreBundle.message("datalore.endpoint.port.label")) {
        // The port is read by casting the field's value to Int.
        portField().withBinding(
          { comp -> comp.value as Int },
          { comp, value -> comp.value = value },
          PropertyBinding(
            portProperty.getter,
            portProperty.setter
          ))
      }
      row(DataloreBundle.message("datalore.endpoint.presets.label")) {
        // The alias property stores the chosen preset's name. On reset, a stored name that matches
        // no preset selects the first preset, or nothing if the list is empty.
        presetsComboBox().withBinding(
          componentGet = { comp -> (comp.selectedItem as DataloreEndpoint).name },
          componentSet = { comp, name -> comp.selectedItem = presets.firstOrNull { it.name == name } ?: presets.firstOrNull() },
          prop = PropertyBinding(aliasProperty.getter, aliasProperty.setter)
        )
      }
    }
  }

  // Strips whitespace and slashes from both ends of the entered URL
  private fun String.processUrlInput() = trim { c -> c.isWhitespace() || c == '/' }
}
