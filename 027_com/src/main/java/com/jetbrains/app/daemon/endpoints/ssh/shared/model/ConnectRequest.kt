package com.jetbrains.app.daemon.endpoints.ssh.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The body of `/ssh/connect`. */
@Serializable
data class ConnectRequest(@SerialName("connectionInfo") val connectionInfo: ConnectionInfo)
