/*
 * Models the "accepted" variant of DeploymentCommandResponse, which has no fields, so "accepted"
 * is the only value encoded, under the "type" discriminator key. The nested Builder creates
 * instances for the DSL function.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@SerialName("accepted")
@JsonClassDiscriminator("type")
public class DeploymentCommandAccepted : DeploymentCommandResponse {
  override fun toString(): String = buildString {
    append("DeploymentCommandAccepted(")
    append(")")
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is DeploymentCommandAccepted) return false
    // Every instance equals every other because there is no state to compare.
    return true
  }

  // No properties, so every instance shares the class-name hash.
  override fun hashCode(): Int = "DeploymentCommandAccepted".hashCode()

  public class Builder {
    internal fun build(): DeploymentCommandAccepted = DeploymentCommandAccepted()
  }
}
