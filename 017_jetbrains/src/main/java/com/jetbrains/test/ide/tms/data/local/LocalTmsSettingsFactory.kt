/*
 * Builds settings for a local TMS service that asks the user for nothing: both field lists are
 * empty and any entered values are ignored. Each call makes a new connection whose serviceId is
 * the factory's and whose url is empty. Integration settings wrap such a fresh connection, not the
 * one passed in.
 */
package com.jetbrains.test.ide.tms.data.local

import com.jetbrains.connections.ConnectionSettings
import com.jetbrains.integrations.core.settings.IntegrationSettings
import com.jetbrains.integrations.core.settings.TmsIntegrationServiceSettingsFactory
import com.jetbrains.settings.model.FieldDescriptor

class LocalTmsSettingsFactory(private val serviceId: String) :TmsIntegrationServiceSettingsFactory {
  override val connectionSettingsFields: List<FieldDescriptor> = listOf()

  override val importSettingsFields: List<FieldDescriptor> = listOf()

  override fun getConnectionSettings(values: Map<FieldDescriptor, Any?>): ConnectionSettings {
    return DefaultLocalTmsConnectionSettings()
  }

  override fun getIntegrationSettings(
    connectionSettings: ConnectionSettings,
    values: Map<FieldDescriptor, Any?>,
  ): IntegrationSettings {
    return object: IntegrationSettings {
      override val connection: ConnectionSettings = DefaultLocalTmsConnectionSettings()
    }
  }

  private inner class DefaultLocalTmsConnectionSettings: ConnectionSettings{
    override val serviceId: String
      get() = this@LocalTmsSettingsFactory.serviceId

    override val url: String
      get() = ""
  }

}
