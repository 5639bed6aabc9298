/*
 * Gives a segmented-button label for a settings class by looking it up in the given map, and
 * returns an empty string for a class that is not a key.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.configuration

import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterModuleConnectionSettings

class SegmentedButtonLabels(
  private val elements: LinkedHashMap<Class<out JupyterModuleConnectionSettings>, String>
) : (Class<out JupyterModuleConnectionSettings>) -> String {
  override fun invoke(cls: Class<out JupyterModuleConnectionSettings>): String = elements[cls] ?: ""
}
