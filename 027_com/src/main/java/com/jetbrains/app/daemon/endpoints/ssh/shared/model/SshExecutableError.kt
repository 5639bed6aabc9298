/*
 * Error payload carrying a message and a path, which can also be filled in through the mutable
 * Builder.
 */
package com.jetbrains.app.daemon.endpoints.ssh.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("executable")
data class SshExecutableError(@SerialName("message") val message: String, @SerialName("path") val path: String) : SshError {
  class Builder() {
    lateinit var message: String
    lateinit var path: String

    /**
     * Throws if either property was never assigned.
     */
    internal fun build() = SshExecutableError(message, path)
  }
}
