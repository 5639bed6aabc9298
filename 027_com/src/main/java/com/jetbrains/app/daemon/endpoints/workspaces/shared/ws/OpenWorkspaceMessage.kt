package com.jetbrains.app.daemon.endpoints.workspaces.shared.ws

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A message of the open-workspace socket: the open method the daemon used, or why it could not open.
 */
@Serializable
data class OpenWorkspaceMessage(
  @SerialName("methodId") val methodId: String? = null,
  @SerialName("error") val error: OpenError? = null,
)
