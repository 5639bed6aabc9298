/*
 * The SshError case "dynamic_port_forwarding", carrying a message and the PortRange the dynamic
 * forwarding concerned.
 */
package com.jetbrains.app.daemon.endpoints.ssh.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("dynamic_port_forwarding")
data class SshDynamicPortForwardingError(
  @SerialName("message") val message: String,
  @SerialName("portRange") val portRange: PortRange,
) : SshError
