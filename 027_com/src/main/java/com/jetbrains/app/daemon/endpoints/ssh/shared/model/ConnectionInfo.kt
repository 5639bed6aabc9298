package com.jetbrains.app.daemon.endpoints.ssh.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Where and as whom the daemon opens an SSH connection; options not given come from the OpenSSH config.
 */
@Serializable
data class ConnectionInfo(
  @SerialName("host") val host: String,
  @SerialName("port") val port: Int? = null,
  @SerialName("username") val username: String? = null,
  @SerialName("openSshConfig") val openSshConfig: OpenSshConfig? = null,
) {
  class Builder {
    lateinit var host: String
    var port: Int? = null
    var username: String? = null
    var openSshConfig: OpenSshConfig? = null

    internal fun build(): ConnectionInfo = ConnectionInfo(host, port, username, openSshConfig)
  }
}
