/*
 * The SshError case named "config_dump", carrying only the message of the failed configuration
 * dump.
 */
package com.jetbrains.app.daemon.endpoints.ssh.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("config_dump")
data class SshConfigDumpError(@SerialName("message") val message: String) : SshError
