/*
 * Records which Jupyter connection each module uses and which remote servers are known, keyed by
 * URL authority. Modules with a file path are stored in moduleParameters, which StateService
 * persists. Modules without a path go into nonPersistentModuleParameters and are removed when the
 * module is disposed. Each configured-server setting is also registered in
 * knownRemoteServersByAuthority, whose setter notifies listeners. Every update builds a new
 * SmartFMap and assigns it to a volatile field. Lookups fall back to a fresh managed-server
 * default.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceIfCreated
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.SmartFMap
import com.intellij.util.xmlb.annotations.Tag
import org.jetbrains.plugins.notebooks.jupyter.connections.auth.JupyterAuthHandler
import org.jetbrains.plugins.notebooks.jupyter.connections.auth.JupyterNotebookAuthHandler

object JupyterConnectionParametersSettings {
  /**
   * A module with a non-empty file path resolves through the persisted path-keyed map. A module
   * with an empty path uses the in-memory map keyed by the Module object. Either route falls back
   * to the default.
   */
  fun getConnectionParametersForModule(module: Module): JupyterModuleConnectionSettings {
    val modulePath = module.moduleFilePath.takeIf(String::isNotEmpty)
    return if (modulePath != null) {
      getConnectionParametersForModule(modulePath)
                          ?: stateService.nonPersistentModuleParameters[module]
    }
    else {
      stateService.nonPersistentModuleParameters[module]
    } ?: defaultConnectionParameters
  }

  /**
   * Never returns null: a missing path yields a new managed default.
   */
  internal fun getConnectionParametersForModule(moduleFilePath: String): JupyterModuleConnectionSettings {
    return stateService.moduleParameters[moduleFilePath] ?: defaultConnectionParameters
  }

  fun setConnectionParametersForModule(module: Module,
                                       connectionParameters: JupyterModuleConnectionSettings) {
    val modulePath = module.moduleFilePath.takeIf(String::isNotEmpty)
    if (modulePath != null) {
      setConnectionParametersForModule(modulePath, connectionParameters)
    }
    else {
      // The disposer removes this module's in-memory entry once the module is disposed.
      Disposer.register(module) { stateService.nonPersistentModuleParameters -= module }
      stateService.nonPersistentModuleParameters = stateService.nonPersistentModuleParameters.plus(module, connectionParameters)
      if (connectionParameters is ConfiguredServerJupyterModuleConnectionSettings) {
        addRemoteServer(connectionParameters)
      }
    }
  }

  internal fun setConnectionParametersForModule(moduleFilePath: String,
                                                connectionParameters: JupyterModuleConnectionSettings) {
    stateService.moduleParameters = stateService.moduleParameters.plus(moduleFilePath, connectionParameters)
    if (connectionParameters is ConfiguredServerJupyterModuleConnectionSettings) {
      addRemoteServer(connectionParameters)
    }
  }

  fun addRemoteServer(params: ConfiguredServerJupyterModuleConnectionSettings) {
    val authority = params.parsedUrl.authority!!
    stateService.knownRemoteServersByAuthority = stateService.knownRemoteServersByAuthority.plus(authority, params)
  }

  fun removeRemoteServer(params: ConfiguredServerJupyterModuleConnectionSettings) {
    // Matches on the exact URL string. Persisted modules using that server lose their entry and
    // fall back to the default. In-memory entries are not touched.
    val keysToRemove = stateService.moduleParameters.filterValues { it is ConfiguredServerJupyterModuleConnectionSettings && it.url == params.url }.keys
    stateService.moduleParameters = stateService.moduleParameters.minusAll(keysToRemove)
    val authority = params.parsedUrl.authority!!
    // Removes by authority, so any server sharing the authority is dropped too.
    stateService.knownRemoteServersByAuthority -= authority
  }

  val defaultConnectionParameters: JupyterModuleConnectionSettings
    get() = ManagedServerJupyterModuleConnectionSettings()

  fun guessConnectionSettings(project: Project, virtualFile: VirtualFile?): JupyterModuleConnectionSettings {
    if (virtualFile == null) return defaultConnectionParameters
    // The module lookup runs under a read action. A file outside any module gets the default.
    val module = ReadAction.compute<Module?, Throwable> { ModuleUtilCore.findModuleForFile(virtualFile, project) }
    return if (module != null)
      getConnectionParametersForModule(module)
    else
      defaultConnectionParameters
  }

  fun getConnectionSettingsForAuthority(authority: String): ConfiguredServerJupyterModuleConnectionSettings? {
    return stateService.knownRemoteServersByAuthority[authority]
  }

  /**
   * Returns the current map. Later updates assign a new map to the field instead of changing this
   * one.
   */
  val connectionSettingsForAllAuthorities: Map<String, ConfiguredServerJupyterModuleConnectionSettings>
    get() {
      return stateService.knownRemoteServersByAuthority
    }

  val knownAuthorities: Collection<String>
    get() = stateService.knownRemoteServersByAuthority.keys.toList()

  fun addKnownRemoteServersByAuthorityChangeListener(listener: (old: Map<String, ConfiguredServerJupyterModuleConnectionSettings>, new: Map<String, ConfiguredServerJupyterModuleConnectionSettings>) -> Unit) {
    stateService.knownRemoteServersByAuthorityChangeListeners.add(listener)
  }

  fun removeKnownRemoteServersByAuthorityChangeListener(listener: (old: Map<String, ConfiguredServerJupyterModuleConnectionSettings>, new: Map<String, ConfiguredServerJupyterModuleConnectionSettings>) -> Unit): Boolean {
    // Uses serviceIfCreated so that removing a listener never creates the service. If the service
    // does not exist, true is returned.
    return stateServiceIfCreated
             ?.knownRemoteServersByAuthorityChangeListeners?.remove(listener)
           ?: true
  }

  internal val stateService: StateService
    get() = service()

  private val stateServiceIfCreated: StateService?
    get() = serviceIfCreated()

  @com.intellij.openapi.components.State(name = "JupyterPersistentConnectionParameters", storages = [Storage("jupyter-settings.xml")])
  class StateService : PersistentStateComponent<StateService.State>, Disposable {
    companion object {
      fun getInstance(): StateService = service<StateService>()
    }

    // getState never reads this map, so entries for modules without a file path are not saved.
    @Volatile
    var nonPersistentModuleParameters: SmartFMap<Module, JupyterModuleConnectionSettings> = SmartFMap.emptyMap()

    @Volatile
    var moduleParameters: SmartFMap<String, JupyterModuleConnectionSettings> = SmartFMap.emptyMap()

    // A plain mutable list. Listeners run in registration order on whichever thread assigns
    // knownRemoteServersByAuthority.
    val knownRemoteServersByAuthorityChangeListeners = mutableListOf<(old: Map<String, ConfiguredServerJupyterModuleConnectionSettings>, new: Map<String, ConfiguredServerJupyterModuleConnectionSettings>) -> Unit>()

    @Volatile
    var knownRemoteServersByAuthority: SmartFMap<String, ConfiguredServerJupyterModuleConnectionSettings> = SmartFMap.emptyMap()
      set(newValue) {
        // Listeners run after the field is updated, and only when the old and new maps are not
        // equal.
        val oldValue = field
        field = newValue
        if (oldValue != newValue) {
          knownRemoteServersByAuthorityChangeListeners.forEach {
            it(oldValue, newValue)
          }
        }
      }

    override fun dispose() {
    }

    data class State(
      var moduleParameters: Map<String, ModuleState>? = null,
      var knownRemoteServers: List<ModuleState>? = null,
    )

    @Tag("JupyterConnectionParameters")
    data class ModuleState(
      var managed: Boolean = false,
      var urlString: String? = null,
      // Kept for backward compatibility.
      @Deprecated("Kept for backward compatibility. Use authType and authParams")
      var token: String? = null,
      var authType: String? = null,
      @Tag("authParams2")
      var authParams: Map<String, String>? = null,
      var port: Int? = null,
      var sdkHomePath: String? = null,
    )

    // Managed settings keep only their port and SDK path; configured settings keep their URL and
    // auth data. Known servers are sorted by URL string for a stable stored order. Empty
    // collections are stored as null.
    override fun getState(): State {
      val moduleParametersState = moduleParameters.mapValues { (_, settings) ->
        when (settings) {
          is ManagedServerJupyterModuleConnectionSettings -> ModuleState(
            managed = true,
            port = settings.port,
            sdkHomePath = settings.sdkHomePath,
          )
          is ConfiguredServerJupyterModuleConnectionSettings -> settings.toModuleState()
        }
      }.toMutableMap()
      val knownRemoteServersState = knownRemoteServersByAuthority.values.asSequence().map { it.toModuleState() }.sortedBy { it.urlString }.toMutableList()
      return State(
        moduleParameters = moduleParametersState.takeIf { it.isNotEmpty() },
        knownRemoteServers = knownRemoteServersState.takeIf { it.isNotEmpty() },
      )
    }

    // The deprecated token field is filled only when the handler is a JupyterNotebookAuthHandler.
    private fun ConfiguredServerJupyterModuleConnectionSettings.toModuleState() = ModuleState(
      managed = false,
      urlString = url,
      token = (authHandler as? JupyterNotebookAuthHandler)?.token,
      authType = authHandler.type,
      authParams = authHandler.save().toMutableMap()
    )

    // Entries that loadModuleState cannot restore are dropped. Known servers come from the stored
    // list followed by every configured module entry. They are folded by authority, so a later
    // entry wins. Assigning the result notifies listeners if it differs from the current map. A
    // stored URL without an authority throws.
    override fun loadState(state: State) {
      moduleParameters = state.moduleParameters
        ?.entries
        ?.asSequence()
        ?.mapNotNull { (key, value) -> loadModuleState(value)?.let { key to it } }
        ?.fold(SmartFMap.emptyMap<String, JupyterModuleConnectionSettings>()) { acc, (path, settings) -> acc.plus(path, settings) }
        ?: SmartFMap.emptyMap()
      val remoteConfigurations = (state.knownRemoteServers?.asSequence() ?: emptySequence())
        .mapNotNull { moduleState ->
          loadModuleState(moduleState) as? ConfiguredServerJupyterModuleConnectionSettings
        }
        .plus(moduleParameters.values.asSequence().mapNotNull { it as? ConfiguredServerJupyterModuleConnectionSettings })
      knownRemoteServersByAuthority = remoteConfigurations.fold(SmartFMap.emptyMap<String, ConfiguredServerJupyterModuleConnectionSettings>()) { acc, conf ->
        acc.plus(conf.parsedUrl.authority!!, conf)
      }
    }

    // If managed is set, the result is a managed setting whatever the other fields hold. Without
    // urlString the entry is dropped. With authType, the first registered factory of that type
    // loads authParams; an unknown type or a null result drops the entry. Otherwise the legacy
    // token builds a notebook handler.
    private fun loadModuleState(value: ModuleState): JupyterModuleConnectionSettings? {
      if (value.managed) {
        return ManagedServerJupyterModuleConnectionSettings(value.sdkHomePath, value.port)
      }
      val urlString = value.urlString ?: return null
      val authType = value.authType
      if (authType != null) {
        val authHandlerFactory = JupyterAuthHandler.Factory.EP_NAME.extensionList.firstOrNull { it.type == authType }
        return authHandlerFactory?.load(value.authParams ?: emptyMap())?.let {
          ConfiguredServerJupyterModuleConnectionSettings(urlString, it)
        }
      }
      return ConfiguredServerJupyterModuleConnectionSettings(urlString, JupyterNotebookAuthHandler(value.token))
    }

  }

  /**
   * Notifies listeners when known servers change. In-memory module entries are kept.
   */
  fun reset() {
    stateService.moduleParameters = SmartFMap.emptyMap()
    stateService.knownRemoteServersByAuthority = SmartFMap.emptyMap()
  }

}
