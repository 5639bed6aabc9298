/*
 * Project-level service that resolves, stores and forgets Jupyter connection settings per module,
 * keeping all data in JupyterConnectionsParametersStateService. Modules with a file path are
 * stored by that path in a persistent map; modules without one go into an in-memory map keyed by
 * the Module object. Non-local configured servers are also recorded by URI authority. Reads fall
 * back to defaults picked by ManagedServerKind, and local configured servers are pinged on lookup
 * and dropped if they no longer answer.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.SmartFMap
import com.intellij.util.messages.Topic
import org.jetbrains.annotations.TestOnly
import org.jetbrains.plugins.notebooks.jupyter.getModuleToRunJupyterServer
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRestClient
import org.jetbrains.plugins.notebooks.jupyter.server.ManagedServerKind

/**
 * Сервис, который позволяет активно взаимодействовать с настройками модулей.
 */

@Service(Service.Level.PROJECT)
class JupyterConnectionParametersSettings(val project: Project) {
  /**
   * Every branch of the private lookup returns a value, so the in-memory map and defaults are
   * consulted only for modules whose file path is empty.
   */
  fun getConnectionParametersForModule(module: Module): JupyterModuleConnectionSettings {
    val moduleFilePath = module.moduleFilePath

    if (moduleFilePath.isNotEmpty()) {
      getConnectionSettingsForModule(module)?.let { return it }
    }

    return stateService.nonPersistentModuleParameters[module] ?: getDefaultConnectionParameters()
  }

  fun getConnectionParametersForModule(moduleFilePath: String): JupyterModuleConnectionSettings {
    return stateService.moduleParameters[moduleFilePath] ?: getDefaultConnectionParameters()
  }

  /**
   * Unlike the path overload, this gives null when the module has no stored entry rather than
   * falling back to defaults.
   */
  fun getSpecifiedConnectionParametersForModule(module: Module): JupyterModuleConnectionSettings? {
    return stateService.moduleParameters[module.moduleFilePath]
  }

  /**
   * Remote or non-configured settings are returned unchecked; only local configured servers are
   * verified, with a network ping made on the calling thread.
   */
  private fun getConnectionSettingsForModule(module: Module): JupyterModuleConnectionSettings? {
    val moduleFilePath = module.moduleFilePath
    val moduleConnectionSettings = getConnectionParametersForModule(moduleFilePath)

    val localSettings = moduleConnectionSettings as? ConfiguredServerJupyterModuleConnectionSettings
    if (localSettings == null || !localSettings.isLocal) {
      return moduleConnectionSettings
    }

    val parametersForExistingServer = getConnectionParameters(moduleConnectionSettings, module)

    // A failed ping forgets the server, which also removes every module entry pointing at the same
    // URI, and the module then gets defaults.
    if (parametersForExistingServer == null || !JupyterRestClient(parametersForExistingServer).ping()) {
      removeRemoteServer(localSettings)
      return getDefaultConnectionParameters()
    }
    else {
      return moduleConnectionSettings
    }
  }

  /**
   * Modules with an empty file path cannot be keyed by path, so their settings live only in memory
   * and are tied to the module's lifetime.
   */
  fun setConnectionParametersForModule(module: Module, connectionSettings: JupyterModuleConnectionSettings) {
    val moduleFilePath = module.moduleFilePath
    if (moduleFilePath.isNotEmpty()) {
      setConnectionParametersForModule(moduleFilePath, connectionSettings)
    }
    else {
      // When the module is disposed, its in-memory entry is removed so the map does not keep the
      // Module alive.
      Disposer.register(module, Disposable {
        stateService.nonPersistentModuleParameters = stateService.nonPersistentModuleParameters.minus(module)
      })

      // SmartFMap is immutable, so every update builds a new map and assigns it back to the state
      // service rather than mutating it.
      stateService.nonPersistentModuleParameters = stateService.nonPersistentModuleParameters.plus(module, connectionSettings)

      if (connectionSettings is ConfiguredServerJupyterModuleConnectionSettings && !connectionSettings.isLocal) {
        addRemoteServer(connectionSettings)
      }
    }
  }

  fun setConnectionParametersForModule(moduleFilePath: String, connectionParameters: JupyterModuleConnectionSettings) {
    stateService.moduleParameters = stateService.moduleParameters.plus(moduleFilePath, connectionParameters)
    if (connectionParameters is ConfiguredServerJupyterModuleConnectionSettings && !connectionParameters.isLocal) {
      addRemoteServer(connectionParameters)
    }
  }

  /**
   * Keyed by URI authority, so a later server with the same authority replaces the earlier one.
   */
  fun addRemoteServer(params: ConfiguredServerJupyterModuleConnectionSettings) {
    stateService.knownRemoteServersByAuthority = stateService.knownRemoteServersByAuthority.plus(params.uri.authority, params)
  }

  /**
   * Module entries match on the full URI, while the server map matches on authority only; the same
   * keys are also removed from the legacy state service.
   */
  fun removeRemoteServer(params: ConfiguredServerJupyterModuleConnectionSettings) {
    val moduleParametersKeysToRemove = stateService.moduleParameters.entries
      .filter { (_, value) -> value is ConfiguredServerJupyterModuleConnectionSettings && value.uri == params.uri }
      .map { (key, _) -> key }

    stateService.moduleParameters = stateService.moduleParameters.minusAll(moduleParametersKeysToRemove)
    stateService.knownRemoteServersByAuthority = stateService.knownRemoteServersByAuthority.minus(params.uri.authority)

    val legacyStateService = LegacyJupyterConnectionsParametersStateService.getInstance()
    legacyStateService.moduleParameters = legacyStateService.moduleParameters.minusAll(moduleParametersKeysToRemove)
    legacyStateService.knownRemoteServersByAuthority = legacyStateService.knownRemoteServersByAuthority.minus(params.uri.authority)
  }

  fun guessConnectionSettings(project: Project, virtualFile: VirtualFile?): JupyterModuleConnectionSettings {
    if (virtualFile == null) {
      return getDefaultConnectionParameters()
    }
    // Finding the module reads the project model, so it runs inside a read action; files with no
    // resolvable module get defaults.
    val module = ReadAction.compute<Module?, RuntimeException> { getModuleToRunJupyterServer(project, virtualFile) } ?: return getDefaultConnectionParameters()
    return getConnectionParametersForModule(module)
  }

  fun getConnectionSettingsForAuthority(authority: String): ConfiguredServerJupyterModuleConnectionSettings? {
    return stateService.knownRemoteServersByAuthority[authority]
  }

  /**
   * Returns only entries whose settings are not local, although addRemoteServer itself does not
   * check isLocal.
   */
  fun getConnectionSettingsForRemoteAuthorities() = stateService.knownRemoteServersByAuthority.filterValues { !it.isLocal }

  fun getKnownAuthorities(): Collection<String> {
    // Copies the keys so callers get a snapshot that later updates do not change.
    return stateService.knownRemoteServersByAuthority.keys.toList()
  }

  @Deprecated("Use REMOTE_SERVERS_TOPIC")
  fun addKnownRemoteServersByAuthorityChangeListener(listener: (Map<String, ConfiguredServerJupyterModuleConnectionSettings>,
                                                                Map<String, ConfiguredServerJupyterModuleConnectionSettings>) -> Unit) {
    stateService.knownRemoteServersByAuthorityChangeListeners.add(listener)
  }

  @Deprecated("Use REMOTE_SERVERS_TOPIC")
  fun removeKnownRemoteServersByAuthorityChangeListener(listener: (Map<String, ConfiguredServerJupyterModuleConnectionSettings>,
                                                                   Map<String, ConfiguredServerJupyterModuleConnectionSettings>) -> Unit): Boolean {
    // getServiceIfCreated avoids creating the state service just to remove a listener; if it was
    // never created, nothing is registered and true is returned.
    val serviceIfCreated = project.getServiceIfCreated(JupyterConnectionsParametersStateService::class.java)
    return serviceIfCreated?.knownRemoteServersByAuthorityChangeListeners?.remove(listener) ?: true
  }

  @TestOnly
  fun reset() {
    stateService.moduleParameters = SmartFMap.emptyMap()
    stateService.knownRemoteServersByAuthority = SmartFMap.emptyMap()
  }

  /**
   * Looked up on every access instead of being cached in a field.
   */
  private val stateService: JupyterConnectionsParametersStateService
    get() = project.service<JupyterConnectionsParametersStateService>()

  companion object {
    val REMOTE_SERVERS_TOPIC: Topic<JupyterRemoteServersSettingsListener> = Topic.create(JupyterRemoteServersSettingsListener::class.java.canonicalName, JupyterRemoteServersSettingsListener::class.java)

    @JvmStatic
    fun getInstance(project: Project): JupyterConnectionParametersSettings = project.service<JupyterConnectionParametersSettings>()

    // Builds a new settings object on each call, with the type chosen by the current
    // ManagedServerKind.
    fun getDefaultConnectionParameters(): JupyterModuleConnectionSettings {
      return when(ManagedServerKind.get()) {
        ManagedServerKind.LEGACY -> LegacyManagedServerJupyterModuleConnectionSettings()
        ManagedServerKind.EXTENDED -> ExtendedManagedServerJupyterModuleConnectionSettings()
        ManagedServerKind.RUN_CONF -> RunConfigurationManagedServerJupyterModuleConnectionSettings(null)
      }
    }
  }
}
