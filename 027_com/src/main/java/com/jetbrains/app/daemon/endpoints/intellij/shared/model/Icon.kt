/*
 * Models an icon as two optional strings for light and dark themes, serialized under the keys
 * "light" and "dark". Equality and hashing compare both fields by value. The nested Builder's
 * fields start null, and its internal build() is reached through the lambda function Icon(block).
 */
package com.jetbrains.app.daemon.endpoints.intellij.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class Icon(
  @SerialName("light") val light: String? = null,
  @SerialName("dark") val dark: String? = null,
) {
  override fun toString(): String {
    return buildString {
      append("Icon(")
      append("light=$light, ")
      append("dark=$dark")
      append(")")
    }
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is Icon) return false
    if (light != other.light) return false
    if (dark != other.dark) return false
    return true
  }

  override fun hashCode(): Int {
    var result = light?.hashCode() ?: 0
    result = 31 * result + (dark?.hashCode() ?: 0)
    return result
  }

  class Builder {
    var light: String? = null
    var dark: String? = null

    internal fun build(): Icon {
      return Icon(light, dark)
    }
  }
}
