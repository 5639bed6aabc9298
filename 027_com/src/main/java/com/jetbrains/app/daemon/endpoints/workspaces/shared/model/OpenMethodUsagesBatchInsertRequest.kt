package com.jetbrains.app.daemon.endpoints.workspaces.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The body of `/workspaces/open-method-usages/batch`: the usages to record in one request.
 */
@Serializable
data class OpenMethodUsagesBatchInsertRequest(
  @SerialName("usages") val usages: List<OpenMethodUsage>,
)
