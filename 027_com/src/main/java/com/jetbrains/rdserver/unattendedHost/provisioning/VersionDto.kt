/*
 * Pairs a version type string with a raw JsonElement, so the version value can be any JSON shape.
 */
package com.jetbrains.rdserver.unattendedHost.provisioning

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class VersionDto(
  val type: String? = null,
  val version: JsonElement? = null,
)
