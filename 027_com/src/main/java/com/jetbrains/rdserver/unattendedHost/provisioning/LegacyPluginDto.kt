/*
 * Describes one plugin entry for kotlinx.serialization; every property has a default, so absent
 * keys decode to null.
 */
package com.jetbrains.rdserver.unattendedHost.provisioning

import kotlinx.serialization.Serializable

/**
 * A missing forced key decodes to false rather than null.
 */
@Serializable
data class LegacyPluginDto(val pluginId: String? = null,
                           val source: String? = null,
                           val version: String? = null,
                           val channel: String? = null,
                           val forced: Boolean = false)
