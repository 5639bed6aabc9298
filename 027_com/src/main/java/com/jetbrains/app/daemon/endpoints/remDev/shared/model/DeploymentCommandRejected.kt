/*
 * Models the "rejected" variant of DeploymentCommandResponse, which carries one reason string
 * serialized under the key "reason". Equality, hashing and toString all depend only on reason. The
 * Builder's lateinit reason feeds the DSL function.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@SerialName("rejected")
@JsonClassDiscriminator("type")
public class DeploymentCommandRejected(
  @SerialName("reason")
  public val reason: String,
) : DeploymentCommandResponse {
  override fun toString(): String = buildString {
    append("DeploymentCommandRejected(")
    append("reason=$reason")
    append(")")
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is DeploymentCommandRejected) return false
    if (reason != other.reason) return false
    return true
  }

  override fun hashCode(): Int {
    val result = reason.hashCode()
    return result
  }

  public class Builder {
    public lateinit var reason: String

    /**
     * Reading an unassigned lateinit reason here throws, so the block must set it.
     */
    internal fun build(): DeploymentCommandRejected = DeploymentCommandRejected(reason)
  }
}
