/*
 * Message bus topic and listener through which subscribers receive both the previous and the new
 * settings objects.
 */
package org.jetbrains.plugins.notebooks.editor.settings

import com.intellij.util.messages.Topic

val JUPYTER_DS_SETTINGS_TOPIC = Topic.create("Jupyter.DS.Settings", JupyterDSSettingsChangeListener::class.java)

fun interface JupyterDSSettingsChangeListener {
  fun settingsChanged(oldSettings: JupyterDSSettings, newSettings: JupyterDSSettings)
}
