/*
 * Application-wide UI settings for notebooks, persisted as XML in the named storage file. getState
 * hands the platform this live object to serialize, and loadState copies each of the three flags
 * from the deserialized instance into it.
 */
package org.jetbrains.plugins.notebooks.editor.settings

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.annotations.Attribute

@State(name = "JupyterDSSettings", storages = [Storage("jupyter-ds-settings.xml")], category = SettingsCategory.UI)
class JupyterDSSettings : PersistentStateComponent<JupyterDSSettings>, Cloneable {

  /**
   * Written and read by the platform through getState and loadState.
   */
  var showInlineValues: Boolean = false

  @Attribute
  var isCellToolbarShown: Boolean = false

  var invertImageOutputsUnderDarkTheme: Boolean = true

  companion object {
    fun getInstance(): JupyterDSSettings = ApplicationManager.getApplication().getService(JupyterDSSettings::class.java)

  }

  override fun getState(): JupyterDSSettings = this

  override fun loadState(state: JupyterDSSettings) {
    isCellToolbarShown = state.isCellToolbarShown
    invertImageOutputsUnderDarkTheme = state.invertImageOutputsUnderDarkTheme
    showInlineValues = state.showInlineValues
  }

  /**
   * Exposed publicly; Object.clone gives a separate instance carrying the same three flag values.
   */
  public override fun clone(): Any {
    return super.clone()
  }
}
