/*
 * Builds the segmented-button row that picks between a managed and a configured server, bound both
 * ways to the configurable's shared class property.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.configuration

import com.intellij.ui.dsl.builder.Row
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.connections.ConfiguredServerJupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterModuleConnectionSettings

class SegmentedButtonRowBuilder(private val configurable: JupyterServerModuleConfigurable) : (Row) -> Unit {
  override fun invoke(row: Row) {
    // A linked map keeps insertion order, so the managed button comes first and the configured one
    // second; the managed key follows the current ManagedServerKind and so equals the property's
    // default.
    val elements = linkedMapOf<Class<out JupyterModuleConnectionSettings>, String>(
      configurable.jupyterManagedServerConfClass() to JupyterBundle.message("Jupyter.servers.use.managed.server"),
      ConfiguredServerJupyterModuleConnectionSettings::class.java to JupyterBundle.message("Jupyter.servers.configured.server.no.colon")
    )

    // Because it is bound to the observable property, set calls from reset move the selection and
    // clicks update the property.
    row.segmentedButton(elements.keys, SegmentedButtonLabels(elements))
      .bind(configurable.selectedJupyterModuleConnectionSettingsClass)
  }
}
