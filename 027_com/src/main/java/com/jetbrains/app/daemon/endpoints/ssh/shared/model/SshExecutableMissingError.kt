/*
 * The SshError case "executable_missing"; as a data object it carries no fields.
 */
package com.jetbrains.app.daemon.endpoints.ssh.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("executable_missing")
data object SshExecutableMissingError : SshError
