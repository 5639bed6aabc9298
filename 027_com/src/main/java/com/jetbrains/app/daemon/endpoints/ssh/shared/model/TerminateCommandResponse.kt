package com.jetbrains.app.daemon.endpoints.ssh.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The answer of `/ssh/terminate`. */
@Serializable
data class TerminateCommandResponse(@SerialName("success") val success: Boolean)
