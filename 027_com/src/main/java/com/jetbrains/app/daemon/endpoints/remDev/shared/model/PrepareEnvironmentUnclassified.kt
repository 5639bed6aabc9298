/*
 * Models the failure case with no payload, where every instance equals every other, and a builder
 * backs the DSL function of the same name.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@JsonClassDiscriminator("code")
@SerialName("unclassified")
class PrepareEnvironmentUnclassified() : PrepareEnvironmentFailure {
  override fun toString(): String = buildString {
    append("PrepareEnvironmentUnclassified(")
    append(")")
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PrepareEnvironmentUnclassified) return false
    return true
  }

  override fun hashCode(): Int {
    // A constant hash matches equals, which treats any two instances as equal, so all instances
    // share one hash value.
    val result = "PrepareEnvironmentUnclassified".hashCode()
    return result
  }

  class Builder {
    internal fun build(): PrepareEnvironmentUnclassified = PrepareEnvironmentUnclassified(
    )
  }
}
