/*
 * Represents the host unreachable failure, which has no fields and is serialized with its type
 * name under the JSON key "code".
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/** Failure: the host is unreachable. */
@Serializable
@SerialName("host_unreachable")
@JsonClassDiscriminator("code")
class PrepareEnvironmentHostUnreachable : PrepareEnvironmentFailure {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PrepareEnvironmentHostUnreachable) return false

    return true
  }

  /**
   * Hashing the fixed class name gives every instance the same hash, which matches equals treating
   * all instances as equal.
   */
  override fun hashCode(): Int {
    var result = "PrepareEnvironmentHostUnreachable".hashCode()
    return result
  }

  override fun toString(): String {
    return buildString {
      append("PrepareEnvironmentHostUnreachable(")
      append(")")
    }
  }

  class Builder() {
    /**
     * Being internal, this cannot be called directly from other modules.
     */
    internal fun build(): PrepareEnvironmentHostUnreachable = PrepareEnvironmentHostUnreachable()
  }

}
