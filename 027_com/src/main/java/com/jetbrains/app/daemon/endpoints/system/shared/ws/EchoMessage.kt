package com.jetbrains.app.daemon.endpoints.system.shared.ws

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A message of the echo socket; the daemon sends each one back as it came.
 */
@Serializable
public data class EchoMessage(
  @SerialName("message")
  public val message: String,
)
