/*
 * Serializable holder of plugin rules and legacy enabled plugins, each empty when omitted.
 */
package com.jetbrains.rdserver.unattendedHost.provisioning

import kotlinx.serialization.Serializable

@Serializable
data class PluginsDto(
    val pluginRules: List<PluginRuleDto> = emptyList(),
    val enabledPlugins: List<LegacyPluginDto> = emptyList(),
)
