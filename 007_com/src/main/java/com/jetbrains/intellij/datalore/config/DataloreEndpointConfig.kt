/*
 * Keeps the Datalore endpoint and the publishing endpoint as an application-level persistent state
 * component saved in datalore.xml. Every property of the config forwards to the current
 * DataloreEndpointState. The platform can swap that state through loadState. The
 * DataloreEndpoint-typed properties join the separate alias, URL and port fields into one object
 * on read and split it back into them on write.
 */
package com.jetbrains.intellij.datalore.config

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.PersistentStateComponentWithModificationTracker
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage

private const val DEFAULT_ENDPOINT = "https://datalore.jetbrains.com"

/**
 * The main endpoint and the publishing endpoint share this default port.
 */
private const val DEFAULT_PORT = 443
private const val DEFAULT_ALIAS = "Production"

private const val DEFAULT_PUBLISHING_ENDPOINT = "https://view.datalore.io"

@State(name = "DataloreEndpointConfig", storages = [Storage("datalore.xml")])
class DataloreEndpointConfig : PersistentStateComponentWithModificationTracker<DataloreEndpointConfig.DataloreEndpointState> {
  /**
   * loadState replaces this reference, so the accessors always read it anew rather than keeping an
   * old state.
   */
  private var myState = DataloreEndpointState()

  var endpointUrl: String
    get() = myState.endpointUrl
    set(value) {
      myState.endpointUrl = value
    }

  var endpointPort: Int
    get() = myState.endpointPort
    set(value) {
      myState.endpointPort = value
    }

  var endpointAlias: String
    get() = myState.endpointAlias
    set(value) {
      myState.endpointAlias = value
    }

  var publishingEndpointUrl: String
    get() = myState.publishingEndpointUrl
    set(value) {
      myState.publishingEndpointUrl = value
    }

  var publishingPort: Int
    get() = myState.publishingPort
    set(value) {
      myState.publishingPort = value
    }

  var publishingAlias: String
    get() = myState.publishingAlias
    set(value) {
      myState.publishingAlias = value
    }

  var dataloreEndpoint: DataloreEndpoint
    get() = myState.dataloreEndpoint
    set(value) {
      myState.dataloreEndpoint = value
    }

  var publishingEndpoint: DataloreEndpoint
    get() = myState.publishingEndpoint
    set(value) {
      myState.publishingEndpoint = value
    }

  override fun getState(): DataloreEndpointState? = myState

  override fun loadState(state: DataloreEndpointState) {
    myState = state
  }

  /**
   * BaseState raises this count when a delegated property changes, which lets the platform skip
   * saving when nothing changed.
   */
  override fun getStateModificationCount(): Long = myState.modificationCount

  class DataloreEndpointState : BaseState() {

    /**
     * The lambda marks a value as default when it equals the constant, and default values are left
     * out of the stored XML.
     */
    var endpointUrl by property(DEFAULT_ENDPOINT) { it == DEFAULT_ENDPOINT }
    var endpointPort by property(DEFAULT_PORT) { it == DEFAULT_PORT }
    var endpointAlias by property(DEFAULT_ALIAS) { it == DEFAULT_ALIAS }

    var publishingEndpointUrl by property(DEFAULT_PUBLISHING_ENDPOINT) { it == DEFAULT_PUBLISHING_ENDPOINT }
    var publishingPort by property(DEFAULT_PORT) { it == DEFAULT_PORT }
    var publishingAlias by property(DEFAULT_ALIAS) { it == DEFAULT_ALIAS }

    /**
     * Each read builds a new object, so changing its var fields does not touch the state; assign
     * it back through the setter instead.
     */
    var dataloreEndpoint: DataloreEndpoint
      get() = DataloreEndpoint(endpointAlias, endpointUrl, endpointPort)
      set(value) {
        endpointAlias = value.name
        endpointUrl = value.url
        endpointPort = value.port
      }

    var publishingEndpoint: DataloreEndpoint
      get() = DataloreEndpoint(publishingAlias, publishingEndpointUrl, publishingPort)
      set(value) {
        publishingAlias = value.name
        publishingEndpointUrl = value.url
        publishingPort = value.port
      }

    /**
     * Resets only the main endpoint and leaves the publishing fields as they are.
     */
    fun clearDataloreEndpoint() {
      endpointAlias = DEFAULT_ALIAS
      endpointUrl = DEFAULT_ENDPOINT
      endpointPort = DEFAULT_PORT
    }
  }

  companion object {
     @JvmStatic
     fun getInstance(): DataloreEndpointConfig {
      return ApplicationManager.getApplication().getService(DataloreEndpointConfig::class.java)
    }

    /**
     * Reaches the private state of the application service directly, so the reset applies to the
     * shared instance.
     */
    fun clearDataloreEndpoint() {
      getInstance().myState.clearDataloreEndpoint()
    }
  }
}
