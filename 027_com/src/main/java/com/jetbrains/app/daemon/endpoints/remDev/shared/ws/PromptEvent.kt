package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An SSH authentication prompt the daemon forwards to the client (password, passphrase, host key).
 */
@Serializable
data class PromptEvent(
  @SerialName("id") val id: String,
  @SerialName("prompt") val prompt: String,
  @SerialName("echo") val echo: Boolean = false,
)
