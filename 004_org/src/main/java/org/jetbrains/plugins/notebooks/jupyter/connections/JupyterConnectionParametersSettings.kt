/*
 * Keeps Jupyter connection settings per module, plus a registry of remote servers keyed by URL
 * authority, in an application-level service saved to jupyter-settings.xml. A module with a file
 * path is keyed by that path and persisted. A module without one goes into a separate in-memory
 * map, and its entry is removed when the module is disposed. Every write builds a new immutable
 * SmartFMap and reassigns the field. Writing configured-server settings also registers that server
 * by authority. Changes to the registry are published on REMOTE_SERVERS_TOPIC and passed to the
 * deprecated lambda listeners.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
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
import com.intellij.util.messages.Topic
import com.intellij.util.xmlb.annotations.Tag
import org.jetbrains.annotations.TestOnly
import org.jetbrains.plugins.notebooks.jupyter.connections.auth.JupyterAuthHandler
import org.jetbrains.plugins.notebooks.jupyter.connections.auth.JupyterNotebookAuthHandler

/**
 * Manages mapping between Modules [com.intellij.openapi.module.Module] and connection parameters for Jupyter kernels [JupyterModuleConnectionSettings].
 */
object JupyterConnectionParametersSettings {
  /**
   * Subscribers receive the old and new registry maps each time the registry actually changes.
   */
  val REMOTE_SERVERS_TOPIC = Topic.create(JupyterRemoteServersSettingsListener::class.java.canonicalName, JupyterRemoteServersSettingsListener::class.java)

  /**
   * Lookup order is the persisted map by file path, then the in-memory map, then the default. A
   * module with a non-empty path never reaches the in-memory map: the overload already returns the
   * default when its path has no entry.
   */
  fun getConnectionParametersForModule(module: Module): JupyterModuleConnectionSettings =
    module.moduleFilePath.takeIf { it.isNotEmpty() }?.let { getConnectionParametersForModule(it) }
    ?: getStateService().nonPersistentModuleParameters[module]
    ?: getDefaultConnectionParameters()

  /**
   * When nothing is stored for the path, a new managed default is returned rather than null.
   */
  internal fun getConnectionParametersForModule(moduleFilePath: String): JupyterModuleConnectionSettings =
    getStateService().moduleParameters[moduleFilePath] ?: getDefaultConnectionParameters()

  /**
   * Uses the same path split as the getter, so each module is written to the map its getter reads.
   */
  fun setConnectionParametersForModule(module: Module, connectionParameters: JupyterModuleConnectionSettings) {
    module.moduleFilePath.takeIf { it.isNotEmpty() }?.let {
      setConnectionParametersForModule(it, connectionParameters)
    } ?: run {
      // Modules without a file path are kept in memory only, until the module is disposed
      Disposer.register(module, object : Disposable {
        override fun dispose() {
          with(getStateService()) {
            nonPersistentModuleParameters = nonPersistentModuleParameters.minus(module)
          }
        }
      })
      with(getStateService()) {
        // plus returns a new map, so readers of the volatile field see either the old map or the
        // new one as a whole.
        nonPersistentModuleParameters = nonPersistentModuleParameters.plus(module, connectionParameters)
      }
      // Registering the server makes it visible to the authority lookups and fires the registry
      // notifications.
      if (connectionParameters is ConfiguredServerJupyterModuleConnectionSettings)
        addRemoteServer(connectionParameters)
    }
  }

  internal fun setConnectionParametersForModule(moduleFilePath: String, connectionParameters: JupyterModuleConnectionSettings) {
    with(getStateService()) {
      // An existing entry for the same path is replaced.
      moduleParameters = moduleParameters.plus(moduleFilePath, connectionParameters)
    }

    if (connectionParameters is ConfiguredServerJupyterModuleConnectionSettings)
      addRemoteServer(connectionParameters)
  }

  fun addRemoteServer(params: ConfiguredServerJupyterModuleConnectionSettings) {
    with(getStateService()) {
      // A URL without an authority makes the !! throw. Servers sharing an authority share one
      // slot, so the last one registered replaces the earlier one.
      knownRemoteServersByAuthority = knownRemoteServersByAuthority.plus(params.parsedUrl.authority!!, params)
    }
  }

  /**
   * Drops every persisted module mapping whose URL string equals params.url exactly, then the
   * registry entry for its authority. The in-memory module map is not touched.
   */
  fun removeRemoteServer(params: ConfiguredServerJupyterModuleConnectionSettings) =
    with(getStateService()) {
      val moduleParametersKeysToRemove = moduleParameters.entries
        .filter { (_, value) -> value is ConfiguredServerJupyterModuleConnectionSettings && value.url == params.url }
        .map { it.key }
      moduleParameters = moduleParameters.minusAll(moduleParametersKeysToRemove)
      knownRemoteServersByAuthority = knownRemoteServersByAuthority.minus(params.parsedUrl.authority!!)
    }

  /**
   * A new instance with the constructor's default arguments is built on every call.
   */
  fun getDefaultConnectionParameters(): JupyterModuleConnectionSettings =
    ManagedServerJupyterModuleConnectionSettings()

  fun guessConnectionSettings(project: Project, virtualFile: VirtualFile?): JupyterModuleConnectionSettings {
    if (virtualFile == null)
      return getDefaultConnectionParameters()

    // Module lookup reads the project model, so it runs inside a read action.
    val module = ReadAction.compute<Module?, Throwable> { ModuleUtilCore.findModuleForFile(virtualFile, project) }

    if (module != null)
      return getConnectionParametersForModule(module)

    return getDefaultConnectionParameters()
  }

  fun getConnectionSettingsForAuthority(authority: String): ConfiguredServerJupyterModuleConnectionSettings? =
    getStateService().knownRemoteServersByAuthority[authority]

  /**
   * @return all the known by authority connection settings (including the ones that may have not been used (yet))
   */
  fun getConnectionSettingsForAllAuthorities(): Map<String, ConfiguredServerJupyterModuleConnectionSettings> =
    getStateService().knownRemoteServersByAuthority

  /**
   * toList copies the keys, so later registry changes do not show up in the returned collection.
   */
  fun getKnownAuthorities(): Collection<String> =
    getStateService().knownRemoteServersByAuthority.keys.toList()

  @Deprecated("Use REMOTE_SERVERS_TOPIC")
  fun addKnownRemoteServersByAuthorityChangeListener(listener: (oldValue: Map<String, ConfiguredServerJupyterModuleConnectionSettings>,
                                                                newValue: Map<String, ConfiguredServerJupyterModuleConnectionSettings>) -> Unit) {
    with(getStateService()) {
      knownRemoteServersByAuthorityChangeListeners.add(listener)
    }
  }

  @Deprecated("Use REMOTE_SERVERS_TOPIC")
  fun removeKnownRemoteServersByAuthorityChangeListener(listener: (oldValue: Map<String, ConfiguredServerJupyterModuleConnectionSettings>,
                                                                   newValue: Map<String, ConfiguredServerJupyterModuleConnectionSettings>) -> Unit): Boolean {
    // Returns true without creating the service when it does not exist yet.
    return getStateServiceIfCreated()
             ?.let { it.knownRemoteServersByAuthorityChangeListeners.remove(listener) }
           ?: true
  }

  @com.intellij.openapi.components.State(name = "JupyterPersistentConnectionParameters", storages = [Storage("jupyter-settings.xml")])
  internal class StateService : PersistentStateComponent<StateService.State>, Disposable {
    companion object {
      fun getInstance() = service<StateService>()
    }

    /**
     * Keyed by Module objects and never written by getState, so these entries are lost on restart.
     */
    @Volatile
    var nonPersistentModuleParameters: SmartFMap<Module, JupyterModuleConnectionSettings> = SmartFMap.emptyMap()

    @Volatile
    var moduleParameters: SmartFMap<String, JupyterModuleConnectionSettings> = SmartFMap.emptyMap()

    /**
     * A plain list, so listeners are called in the order they were added.
     */
    val knownRemoteServersByAuthorityChangeListeners = mutableListOf<(oldValue: Map<String, ConfiguredServerJupyterModuleConnectionSettings>,
                                                                      newValue: Map<String, ConfiguredServerJupyterModuleConnectionSettings>) -> Unit>()

    @Volatile
    var knownRemoteServersByAuthority: SmartFMap<String, ConfiguredServerJupyterModuleConnectionSettings> = SmartFMap.emptyMap()
      set(newValue) {
        // The field is assigned first, so listeners that read the service see the new map. Nothing
        // fires when old and new are equal.
        val oldValue = field
        field = newValue
        if (oldValue != newValue) {
          // syncPublisher delivers to topic subscribers on the calling thread, before the lambda
          // listeners run.
          ApplicationManager.getApplication().messageBus
            .syncPublisher(REMOTE_SERVERS_TOPIC)
            .changed(oldValue, newValue)

          knownRemoteServersByAuthorityChangeListeners.forEach { it(oldValue, newValue) }
        }
      }

    override fun dispose() {
    }

    /**
     * Empty collections are turned into null in the returned State. Known servers are sorted by
     * URL so the saved order does not depend on map iteration.
     */
    override fun getState(): State? {
      val moduleParametersState = moduleParameters.entries.associate { (key, settings) ->
        key to when (settings) {
          is ManagedServerJupyterModuleConnectionSettings -> ModuleState(managed = true,
                                                                         port = settings.port,
                                                                         sdkHomePath = settings.sdkHomePath)
          is ConfiguredServerJupyterModuleConnectionSettings -> toModuleState(settings)
        }
      }.toMutableMap()
      val knownRemoteServersState = knownRemoteServersByAuthority
        .values
        .asSequence()
        .map { toModuleState(it) }
        .sortedBy { it.urlString }
        .toMutableList()
        .takeIf { it.isNotEmpty() }
      return State(
        moduleParameters = moduleParametersState.takeIf { it.isNotEmpty() },
        knownRemoteServers = knownRemoteServersState?.takeIf { it.isNotEmpty() },
      )
    }

    /**
     * Only JupyterNotebookAuthHandler fills the token field. Every handler writes its type and
     * saved parameters, which loadModuleState uses to find the factory again.
     */
    private fun toModuleState(settings: ConfiguredServerJupyterModuleConnectionSettings): ModuleState =
      ModuleState(
        managed = false,
        urlString = settings.url,
        token = (settings.authHandler as? JupyterNotebookAuthHandler)?.token,
        authType = settings.authHandler.type,
        authParams = settings.authHandler.save().toMutableMap()
      )

    /**
     * Entries that cannot be decoded are dropped silently instead of failing the whole load.
     */
    override fun loadState(state: State) {
      moduleParameters = state.moduleParameters
                           ?.entries
                           ?.asSequence()
                           ?.mapNotNull { (key, value) -> loadModuleState(value)?.let { key to it } }
                           ?.fold(SmartFMap.emptyMap<String, JupyterModuleConnectionSettings>()) { acc, (key, settings) -> acc.plus(key, settings) }
                         ?: SmartFMap.emptyMap()

      // Saved servers come first, then module settings. Because fold keeps the last value per
      // authority, a module's server wins. For example, a saved server and a module setting on the
      // same host:port leave the module's settings in the registry.
      val remoteConfigurations = (
        (state.knownRemoteServers?.asSequence() ?: emptySequence())
          .mapNotNull { loadModuleState(it) as? ConfiguredServerJupyterModuleConnectionSettings }
        + moduleParameters.values.asSequence().mapNotNull { it as? ConfiguredServerJupyterModuleConnectionSettings })

      // The assignment goes through the custom setter, so loading fires the registry notifications
      // whenever the map differs.
      knownRemoteServersByAuthority = remoteConfigurations
        .fold(SmartFMap.emptyMap<String, ConfiguredServerJupyterModuleConnectionSettings>()) { acc, conf -> acc.plus(conf.parsedUrl.authority!!, conf) }
    }

    /**
     * Returns null for anything that cannot be rebuilt, and callers drop those entries.
     */
    private fun loadModuleState(value: ModuleState): JupyterModuleConnectionSettings? {
      if (value.managed)
        return ManagedServerJupyterModuleConnectionSettings(sdkHomePath = value.sdkHomePath, port = value.port)

      // A non-managed entry without a URL cannot be rebuilt.
      val urlString = value.urlString ?: return null
      val authType = value.authType
      if (authType == null) {
        // Legacy version, that had just token
        return ConfiguredServerJupyterModuleConnectionSettings(
          urlString,
          JupyterNotebookAuthHandler(value.token),
        )
      }
      // If no registered factory matches the saved type, or the factory rejects the parameters,
      // the entry is discarded.
      val factory = JupyterAuthHandler.Factory.EP_NAME.extensionList.firstOrNull { it.type == authType } ?: return null
      val authParams = value.authParams ?: emptyMap()
      val handler = factory.load(authParams) ?: return null
      return ConfiguredServerJupyterModuleConnectionSettings(urlString, handler)
    }


    /**
     * Because every property has a default, the class has a no-arg constructor for the XML
     * serializer.
     */
    data class State(
      var moduleParameters: MutableMap<String, ModuleState>? = null,
      var knownRemoteServers: MutableList<ModuleState>? = null
    )

    /**
     * One bean serves both kinds. Managed entries use port and sdkHomePath, and remote entries use
     * the URL and auth fields.
     */
    @Tag("JupyterConnectionParameters")
    data class ModuleState(
      var managed: Boolean = false,
      var urlString: String? = null,
      @Deprecated("Kept for backward compatibility. Use authType and authParams")
      var token: String? = null,
      var authType: String? = null,
      @Tag("authParams2")
      var authParams: MutableMap<String, String>? = null,
      var port: Int? = null,
      var sdkHomePath: String? = null
    )
  }

  /**
   * Clears the persisted map and the registry, which fires notifications if the registry was not
   * empty. The in-memory module map is left unchanged.
   */
  @TestOnly
  fun reset() = with(getStateService()) {
    moduleParameters = SmartFMap.emptyMap()
    knownRemoteServersByAuthority = SmartFMap.emptyMap()
  }

  /**
   * The service is created on first use.
   */
  private fun getStateService(): StateService = service<StateService>()

  private fun getStateServiceIfCreated(): StateService? = serviceIfCreated<StateService>()
}
