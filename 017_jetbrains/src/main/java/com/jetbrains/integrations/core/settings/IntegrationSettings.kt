package com.jetbrains.integrations.core.settings

import com.jetbrains.connections.ConnectionSettings

/**
 * Unless overridden, content returns a new default ContentOptions on every read.
 */
interface IntegrationSettings {
    /**
     * Integration connection settings
     */
    val connection: ConnectionSettings

    /**
     * Content options for import
     */
    val content: ContentOptions
        get() = ContentOptions()
}
