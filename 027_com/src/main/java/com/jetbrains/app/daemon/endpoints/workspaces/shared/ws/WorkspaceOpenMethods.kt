package com.jetbrains.app.daemon.endpoints.workspaces.shared.ws

import com.jetbrains.app.daemon.endpoints.workspaces.shared.model.OpenMethod
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One element of the `/workspaces/open-methods-by-workspace` stream: the open methods of one workspace.
 */
@Serializable
data class WorkspaceOpenMethods(
  @SerialName("workspaceId") val workspaceId: String,
  @SerialName("openMethods") val openMethods: List<OpenMethod>,
)
