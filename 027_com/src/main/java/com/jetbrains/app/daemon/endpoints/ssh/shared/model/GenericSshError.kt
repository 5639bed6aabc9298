/*
 * An SshError case with the type name "generic" that carries nothing but a message.
 */
package com.jetbrains.app.daemon.endpoints.ssh.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("generic")
data class GenericSshError(@SerialName("message") val message: String) : SshError
