package org.jetbrains.plugins.notebooks.jupyter.connections

/**
 * Told when the known remote servers change (JupyterConnectionParametersSettings.REMOTE_SERVERS_TOPIC).
 */
fun interface JupyterRemoteServersSettingsListener {
  fun changed(oldValue: Map<String, ConfiguredServerJupyterModuleConnectionSettings>,
              newValue: Map<String, ConfiguredServerJupyterModuleConnectionSettings>)
}
