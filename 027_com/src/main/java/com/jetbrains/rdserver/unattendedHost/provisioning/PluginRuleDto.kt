/*
 * Serializable plugin rule whose fields all default to null, so each may be omitted when decoding.
 */
package com.jetbrains.rdserver.unattendedHost.provisioning

import kotlinx.serialization.Serializable

@Serializable
data class PluginRuleDto (
    val type: String? = null,
    val action: String? = null,
    val singlePluginTypeRule: SinglePluginRuleDto? = null,
) {

}
