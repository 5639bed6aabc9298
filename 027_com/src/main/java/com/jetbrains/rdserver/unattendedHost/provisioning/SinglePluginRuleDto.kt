/*
 * Holds one plugin rule as serializable data; every field defaults to null, so decoding accepts
 * input with any of these keys missing.
 */
package com.jetbrains.rdserver.unattendedHost.provisioning

import kotlinx.serialization.Serializable

@Serializable
data class SinglePluginRuleDto(
  val type: String? = null,
  val pluginDefinition: PluginDefinitionDto? = null,
  val channel: ChannelDto? = null,
  val version: VersionDto? = null
)
