/*
 * Holds the notebook editor's options in one application-level service, which the platform stores
 * in jupyter-settings.xml under the name JupyterSettings. Callers get the service through
 * getInstance and read or change its fields directly. getState hands this same object to the
 * platform for saving, and loadState copies the saved values back onto it.
 */
package org.jetbrains.plugins.notebooks.jupyter.settings

import com.intellij.application.options.EditorFontsConstants
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil

/**
 * The notebook editor's settings; [sourceCodeLineSpan] is the number of blank lines the editor shows around a cell's source.
 */
@State(name = "JupyterSettings", storages = [Storage("jupyter-settings.xml")])
data class JupyterSettings(
  var autoscrollFromSource: Boolean = true,
  var autoscrollToSource: Boolean = true,
  var showSourcesInPreview: Boolean = true,
  var fillSelectedCellInSourceView: Boolean = true,
  var addGutterMarkForSelectedCellInSourceView: Boolean = true,
  var showVariablesView: Boolean = true,
  var showInlineValues: Boolean = true,
  var useEditorFontSize: Boolean = false,
  var sourceCodeLineSpan: Int = 0,
  var showLineSeparators: Boolean = true,
  var previewFontSize: Int = EditorFontsConstants.getDefaultEditorFontSize(),
) : PersistentStateComponent<JupyterSettings> {

  companion object {
    fun getInstance(): JupyterSettings = ServiceManager.getService(JupyterSettings::class.java)
  }

  override fun getState() = this

  /**
   * Copying onto this instance, rather than replacing it, keeps every reference already obtained
   * from getInstance up to date.
   */
  override fun loadState(state: JupyterSettings) = XmlSerializerUtil.copyBean(state, this)
}
