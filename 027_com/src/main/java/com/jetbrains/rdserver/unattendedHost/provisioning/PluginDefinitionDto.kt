/*
 * Serializable plugin reference whose id defaults to null when absent from input.
 */
package com.jetbrains.rdserver.unattendedHost.provisioning

import kotlinx.serialization.Serializable

@Serializable
data class PluginDefinitionDto(
    val id: String? = null
) {
}
