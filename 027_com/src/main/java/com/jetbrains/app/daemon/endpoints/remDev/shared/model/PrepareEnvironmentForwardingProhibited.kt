/*
 * Represents a failure that carries no data and is serialized with its type name under the JSON
 * key "code". Every instance equals every other instance and has the same hash. The Builder exists
 * only to back the same-named builder function.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/** Failure: port forwarding is prohibited. */
@Serializable
@SerialName("forwarding_prohibited")
@JsonClassDiscriminator("code")
class PrepareEnvironmentForwardingProhibited : PrepareEnvironmentFailure {
  /**
   * With no fields, equality reduces to a type check.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PrepareEnvironmentForwardingProhibited) return false

    return true
  }

  override fun hashCode(): Int {
    var result = "PrepareEnvironmentForwardingProhibited".hashCode()
    return result
  }

  override fun toString(): String {
    return buildString {
      append("PrepareEnvironmentForwardingProhibited(")
      append(")")
    }
  }

  class Builder() {
    internal fun build(): PrepareEnvironmentForwardingProhibited = PrepareEnvironmentForwardingProhibited()
  }

}
