package com.jetbrains.app.daemon.endpoints.ssh.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A command the daemon started; its output and exit come over the events socket under this process id. */
@Serializable
@SerialName("success")
data class ExecuteCommandSuccess(@SerialName("processId") val processId: String) : ExecuteCommandResponse
