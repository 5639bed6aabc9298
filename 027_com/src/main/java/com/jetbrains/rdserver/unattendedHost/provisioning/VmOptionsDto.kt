package com.jetbrains.rdserver.unattendedHost.provisioning

import kotlinx.serialization.Serializable

/**
 * The runtime JVM options for the application (e.g. -Xms1024m)
 */
@Serializable
data class VmOptionsDto(
  val values: List<String> = emptyList(),
)
