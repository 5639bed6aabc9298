package com.jetbrains.app.daemon.endpoints.system.shared.ws

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A URI the daemon hands to the listening process (see HandleUriRequest, which posts one).
 */
@Serializable
public data class UrlHandlingMessage(
  @SerialName("uri")
  public val uri: String,
)
