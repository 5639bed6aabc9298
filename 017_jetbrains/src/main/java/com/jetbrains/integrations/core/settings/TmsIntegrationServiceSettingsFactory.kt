/*
 * Turns field-value maps into settings; connection settings come first, as integration settings
 * are built from them plus optional import values.
 */
package com.jetbrains.integrations.core.settings

import com.jetbrains.connections.ConnectionSettings
import com.jetbrains.settings.model.FieldDescriptor

interface TmsIntegrationServiceSettingsFactory {
    fun getConnectionSettings(values: Map<FieldDescriptor, Any?>): ConnectionSettings
    fun getIntegrationSettings(connectionSettings: ConnectionSettings, values: Map<FieldDescriptor, Any?> = emptyMap()): IntegrationSettings
    val connectionSettingsFields: List<FieldDescriptor>
    val importSettingsFields: List<FieldDescriptor>
}
