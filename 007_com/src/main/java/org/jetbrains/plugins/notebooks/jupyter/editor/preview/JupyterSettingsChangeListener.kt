package org.jetbrains.plugins.notebooks.jupyter.editor.preview

import com.intellij.util.messages.Topic
import org.jetbrains.plugins.notebooks.jupyter.settings.JupyterSettings

/**
 * Told after the Jupyter settings page applies: [before] is a copy taken before the change, [after] the live settings.
 */
fun interface JupyterSettingsChangeListener {
  fun settingsChanged(before: JupyterSettings, after: JupyterSettings)
}

val JUPYTER_SETTINGS_TOPIC: Topic<JupyterSettingsChangeListener> = Topic.create("Jupyter.Settings", JupyterSettingsChangeListener::class.java)
