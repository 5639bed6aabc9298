package com.jetbrains.integrations.core.exports.settings

import com.jetbrains.connections.ConnectionSettings

/**
 * Represents all settings available to export a result.
 */
interface ExportSettings {
    /**
     * Connection settings specific to export operation.
     */
    val connection: ConnectionSettings
}
