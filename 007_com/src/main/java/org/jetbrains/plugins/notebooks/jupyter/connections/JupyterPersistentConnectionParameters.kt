/*
 * Saves each module's Jupyter connection settings to an XML file and restores them. getState
 * flattens every settings object into a ModuleState record, with a managed flag marking its kind.
 * loadState reads that flag to rebuild the matching settings subtype.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.annotations.Tag

@State(
  name = "JupyterPersistentConnectionParameters",
  storages = [Storage("jupyter-settings.xml")]
)
class JupyterPersistentConnectionParameters : PersistentStateComponent<JupyterPersistentConnectionParameters.State?> {

  /**
   * getState and loadState never read or write this field.
   */
  @Deprecated("Use `moduleParameters` instead")
  var connectionParameters: JupyterConnectionParameters? = null

  var moduleParameters: MutableMap<String, JupyterModuleConnectionSettings>? = null

  /**
   * Returns null when moduleParameters is null, so nothing is stored.
   */
  override fun getState(): State? =
    moduleParameters?.mapValues { (_, settings) ->
      when (settings) {
        is ManagedServerJupyterModuleConnectionSettings -> ModuleState(
          managed = true,
          port = settings.port,
          sdkHomePath = settings.sdkHomePath
        )
        is ConfiguredServerJupyterModuleConnectionSettings -> ModuleState(
          managed = false,
          urlString = settings.url,
          token = settings.token,
        )
      }
    }?.toMutableMap()?.let { State(it) }

  override fun loadState(state: State) {
    this.moduleParameters = state.moduleParameters?.mapValues { (_, value) ->
      if (value.managed)
        // A managed entry uses only the port and sdkHomePath. Any stored URL or token is ignored.
        ManagedServerJupyterModuleConnectionSettings(value.sdkHomePath, value.port)
      else
        ConfiguredServerJupyterModuleConnectionSettings(value.urlString ?: "", value.token)
    }?.toMutableMap()
  }

  data class State(
    var moduleParameters: MutableMap<String, ModuleState>? = null
  )

  /**
   * One flat record holds the fields of both kinds. Only those matching the managed flag are
   * filled.
   */
  @Tag("JupyterConnectionParameters")
  data class ModuleState(
    var managed: Boolean = false,
    var urlString: String? = null,
    var token: String? = null,
    var port: Int? = null,
    var sdkHomePath: String? = null,
  )

  companion object {
    /**
     * Fetches the service registered for this class on each access.
     */
    val instance: JupyterPersistentConnectionParameters
      get() = ServiceManager.getService(JupyterPersistentConnectionParameters::class.java)
  }
}
