/*
 * Serializable data holder for one optional name; when the name is missing from input, it decodes
 * as null.
 */
package com.jetbrains.rdserver.unattendedHost.provisioning

import kotlinx.serialization.Serializable

@Serializable
data class ChannelDto (
  public val name: String? = null)
