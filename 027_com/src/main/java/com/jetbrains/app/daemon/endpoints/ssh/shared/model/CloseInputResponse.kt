package com.jetbrains.app.daemon.endpoints.ssh.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The answer of `/ssh/closeInput`. */
@Serializable
data class CloseInputResponse(@SerialName("success") val success: Boolean)
