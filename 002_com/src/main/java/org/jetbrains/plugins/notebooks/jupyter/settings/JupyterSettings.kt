/*
 * Persisted notebook display options, all six true by default, stored in jupyter-settings.xml and
 * fetched as a service through getInstance. The platform saves the object itself via getState.
 */
package org.jetbrains.plugins.notebooks.jupyter.settings

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil

@State(name = "JupyterSettings", storages = [Storage("jupyter-settings.xml")])
data class JupyterSettings(
  var autoscrollFromSource: Boolean = true,
  var autoscrollToSource: Boolean = true,
  var showSourcesInPreview: Boolean = true,
  var fillSelectedCellInSourceView: Boolean = true,
  var addGutterMarkForSelectedCellInSourceView: Boolean = true,
  var showVariablesView: Boolean = true,
) : PersistentStateComponent<JupyterSettings> {

  companion object {
    fun getInstance(): JupyterSettings = ServiceManager.getService(JupyterSettings::class.java)
  }

  override fun getState() = this

  /**
   * Saved values are copied into this existing instance rather than replacing it, so callers
   * already holding it see the loaded settings.
   */
  override fun loadState(state: JupyterSettings) = XmlSerializerUtil.copyBean(state, this)
}
