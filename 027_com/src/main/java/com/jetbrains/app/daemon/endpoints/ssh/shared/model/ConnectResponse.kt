package com.jetbrains.app.daemon.endpoints.ssh.shared.model

import kotlinx.serialization.Serializable

/** The answer of `/ssh/connect`, told apart by its "type" field. */
@Serializable
sealed interface ConnectResponse
