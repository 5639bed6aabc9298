package com.jetbrains.app.daemon.endpoints.workspaces.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The icon of a workspace or an open method. Both variants are optional, and a missing JSON key
 * decodes to null.
 */
@Serializable
data class Icon(
  @SerialName("light") val light: String? = null,
  @SerialName("dark") val dark: String? = null,
)
