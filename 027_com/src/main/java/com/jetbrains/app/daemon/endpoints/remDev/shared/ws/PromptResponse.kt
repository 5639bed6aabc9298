package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The client's answer to the [PromptEvent] of the same id; a null answer cancels the prompt.
 */
@Serializable
data class PromptResponse(
  @SerialName("id") val id: String,
  @SerialName("answer") val answer: String? = null,
)
