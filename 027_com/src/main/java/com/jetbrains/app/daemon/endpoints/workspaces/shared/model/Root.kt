package com.jetbrains.app.daemon.endpoints.workspaces.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One root folder of a workspace, as listed by `/workspaces/{id}/roots`.
 */
@Serializable
data class Root(
  @SerialName("path") val path: String,
)
