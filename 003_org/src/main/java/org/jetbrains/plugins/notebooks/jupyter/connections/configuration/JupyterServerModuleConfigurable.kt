/*
 * Builds and drives the per-module Jupyter server settings page, where the user picks either a
 * managed server, whose concrete class follows ManagedServerKind, or a configured server by
 * address; the choice is loaded from and stored to JupyterConnectionParametersSettings for the
 * module's project. The chosen settings class lives in one observable property. Both layouts share
 * it: radio buttons, or a segmented button row when a registry flag is set. The builder classes
 * that fill those layouts use it too. reset copies the stored settings into that property and into
 * the managed form before the bound panel resets. apply validates the panel and applies bindings,
 * then, only if something changed, turns the UI state into a settings object, verifying a
 * configured address in a modal task.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.configuration

import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.openapi.module.Module
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.options.BoundConfigurable
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.registry.Registry
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.bind
import com.intellij.ui.dsl.builder.panel
import java.net.MalformedURLException
import java.net.URI
import kotlin.jvm.internal.Ref
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.connections.ConfiguredServerJupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.ExtendedManagedServerJupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParametersSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.LegacyManagedServerJupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.ManagedServerJupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.RunConfigurationManagedServerJupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.auth.JupyterAuthHandler
import org.jetbrains.plugins.notebooks.jupyter.server.ManagedServerKind

/**
 * Passes an empty display name to BoundConfigurable; module is internal so the builder classes can
 * reach it.
 */
class JupyterServerModuleConfigurable(internal val module: Module) :
  BoundConfigurable("") {
  /**
   * One form instance shared with the builder classes, which lay out its fields, and read back by
   * reset and connectionParametersFromUI.
   */
  internal val managedServerSettingsForm = ManagedServerSettingsForm()
  /**
   * Holds the configured-server address as produced by persistentConnectionPresentation; reset
   * assigns it and connectionParametersFromUI reads it.
   */
  private var url: String = ""
  /**
   * Starts at the managed class for the current ManagedServerKind; reset overwrites it with the
   * stored object's runtime class, and connectionParametersFromUI branches on it with
   * isAssignableFrom.
   */
  internal val selectedJupyterModuleConnectionSettingsClass: ObservableMutableProperty<Class<out JupyterModuleConnectionSettings>> =
    AtomicProperty(jupyterManagedServerConfClass())

  /**
   * Built once on first use, so createPanel, apply and validateOnApply all act on the same
   * DialogPanel; disposable is dereferenced with !! and must exist by then.
   */
  private val formPanel: DialogPanel by lazy {
    if (Registry.`is`("jupyter.server.form.segmented.buttons")) {
      panel {
        row(init = SegmentedButtonRowBuilder(this@JupyterServerModuleConfigurable))
        row {
          panel(ManagedSettingsPanelBuilder(this@JupyterServerModuleConfigurable,
                                            this@JupyterServerModuleConfigurable.disposable!!))
        }
      }
    }
    else {
      panel {
        // radioButton in the first row fills this holder before indent runs, so
        // ManagedSettingsIndentBuilder can read the cell and use its selected state.
        val rbManagedServer = Ref.ObjectRef<Cell<JBRadioButton>>()
        // Each button's value is a Class object; the group binding copies the selected one into
        // the shared property and back.
        buttonsGroup {
          row {
            rbManagedServer.element = radioButton(JupyterBundle.message("Jupyter.servers.use.managed.server"),
                                                  jupyterManagedServerConfClass())
          }
          indent(ManagedSettingsIndentBuilder(this@JupyterServerModuleConfigurable, rbManagedServer,
                                              this@JupyterServerModuleConfigurable.disposable!!))
          row {
            radioButton(JupyterBundle.message("Jupyter.servers.configured.server.no.colon"),
                        ConfiguredServerJupyterModuleConnectionSettings::class.java)
          }
        }.bind({ selectedJupyterModuleConnectionSettingsClass.get() },
               { selectedJupyterModuleConnectionSettingsClass.set(it) })
      }
    }
  }

  /**
   * Goes through the project service on every read and write, keyed by module; this class keeps no
   * copy.
   */
  private var savedJupyterConnectionParameters: JupyterModuleConnectionSettings
    get() = JupyterConnectionParametersSettings.getInstance(module.project).getConnectionParametersForModule(module)
    set(value) = JupyterConnectionParametersSettings.getInstance(module.project).setConnectionParametersForModule(module, value)

  /**
   * Exhaustive over ManagedServerKind, one concrete managed class per kind, so both layouts give
   * the managed button the same value as the property's default.
   */
  internal fun jupyterManagedServerConfClass(): Class<out ManagedServerJupyterModuleConnectionSettings> =
    when (ManagedServerKind.get()) {
      ManagedServerKind.LEGACY -> LegacyManagedServerJupyterModuleConnectionSettings::class.java
      ManagedServerKind.EXTENDED -> ExtendedManagedServerJupyterModuleConnectionSettings::class.java
      ManagedServerKind.RUN_CONF -> RunConfigurationManagedServerJupyterModuleConnectionSettings::class.java
    }

  override fun createPanel(): DialogPanel = formPanel

  override fun apply() {
    // Captured first because once the panel writes its values into the bound properties, UI and
    // bound state match and a later check would report no change.
    val wasModifedBeforeApply = isModified

    when (ManagedServerKind.get()) {
      // Only the EXTENDED kind applies the panel ahead of validation; other kinds leave that to
      // super.apply.
      ManagedServerKind.EXTENDED -> formPanel.apply()
      else -> Unit
    }

    // Runs before super.apply and the save, so a blocking error stops both.
    validateOnApply()

    super.apply()

    if (wasModifedBeforeApply) {
      // connectionParametersFromUI can throw RuntimeConfigurationError, in which case nothing is
      // stored.
      savedJupyterConnectionParameters = connectionParametersFromUI()
    }
  }

  private fun validateOnApply() {
    // Runs every validation callback, drops null results and throws for the first non-warning;
    // warnings alone let apply continue. Example: results [null, warning, error] throw with the
    // error's message.
    formPanel.validateCallbacks.mapNotNull { it() }.firstOrNull { !it.warning }?.let {
      throw ConfigurationException(it.message)
    }
  }

  override fun reset() {
    val settings = savedJupyterConnectionParameters
    // The runtime class of the stored object selects the matching button once super.reset reloads
    // the panel.
    selectedJupyterModuleConnectionSettingsClass.set(savedJupyterConnectionParameters::class.java)
    // Settings of any other type leave both the form and url unchanged.
    when (settings) {
      is ManagedServerJupyterModuleConnectionSettings -> {
        managedServerSettingsForm.reset(settings)
      }

      is ConfiguredServerJupyterModuleConnectionSettings -> {
        url = settings.persistentConnectionPresentation()
      }
    }

    // Called last so the panel reset picks up the values set above.
    super.reset()
  }

  private fun connectionParametersFromUI(): JupyterModuleConnectionSettings {
    return when {
      // isAssignableFrom lets a managed class of any kind take this branch.
      ManagedServerJupyterModuleConnectionSettings::class.java.isAssignableFrom(selectedJupyterModuleConnectionSettingsClass.get()) -> {
        managedServerSettingsForm.getConnectionSettingsFromUI()
      }

      ConfiguredServerJupyterModuleConnectionSettings::class.java.isAssignableFrom(selectedJupyterModuleConnectionSettingsClass.get()) -> {
        // A blank address is rejected before any parsing or verification.
        if (url.isBlank()) {
          throw RuntimeConfigurationError(JupyterBundle.message("Jupyter.server.url.required"))
        }
        else {
          try {
            val uri = URI(url)

            val taskResult = Ref.ObjectRef<Pair<JupyterAuthHandler, URI>>()
            // Runs verification as a non-cancellable modal task and returns when it ends; the task
            // writes its result into taskResult.
            ProgressManager.getInstance().run(UriVerificationTask(module.project, JupyterBundle.message("Jupyter.servers.verifying.url"),
                                                                  false, taskResult, uri))

            // A null result, meaning no handler was chosen for the address, is reported as
            // malformed; otherwise the URI returned by the task, not the typed one, is stored.
            val (authHandler, finalUri) = taskResult.element ?: throw RuntimeConfigurationError(JupyterBundle.message("Jupyter.server.url.malformed"))

            ConfiguredServerJupyterModuleConnectionSettings(finalUri, authHandler)
          }
          catch (e: MalformedURLException) {
            throw RuntimeConfigurationError(JupyterBundle.message("Jupyter.server.url.malformed.message", e.message.toString()))
          }
        }
      }

      else -> {
        // Reached only when the property holds a class that is neither managed nor configured.
        error("Unexpected class $selectedJupyterModuleConnectionSettingsClass")
      }
    }
  }

  /**
   * Renders the stored URI with toASCIIString, so non-ASCII characters come back escaped in url.
   */
  private fun ConfiguredServerJupyterModuleConnectionSettings.persistentConnectionPresentation() = uri.toASCIIString()
}
