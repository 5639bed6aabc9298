package com.jetbrains.codeWithMe.lobby

import kotlinx.serialization.Serializable

/**
 * A string in a lobby message (a token or a secret) that is sent as it is but not shown in logs.
 */
@Serializable
class HideableString(val value: String) {
  override fun equals(other: Any?): Boolean = other is HideableString && other.value == value
  override fun hashCode(): Int = value.hashCode()
  override fun toString(): String = "<hidden>"
}
