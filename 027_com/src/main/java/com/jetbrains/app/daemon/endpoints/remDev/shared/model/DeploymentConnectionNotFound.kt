/*
 * Holds the connection handle for a start-deployment failure that is serialized under
 * "connection_not_found". Equality and hashing use that handle alone, and a builder is offered
 * whose handle must be set before build.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("connection_not_found")
class DeploymentConnectionNotFound(
  @SerialName("connectionHandle")
  val connectionHandle: String
) : StartDeploymentFailure {
  override fun toString(): String = buildString {
    append("DeploymentConnectionNotFound(")
    append("connectionHandle=" + connectionHandle)
    append(")")
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is DeploymentConnectionNotFound) return false
    if (connectionHandle != other.connectionHandle) return false
    return true
  }

  override fun hashCode(): Int {
    return connectionHandle.hashCode()
  }

  class Builder {
      /**
       * If build reads this before it is assigned, it throws UninitializedPropertyAccessException.
       */
      lateinit var connectionHandle: String

    internal fun build(): DeploymentConnectionNotFound = DeploymentConnectionNotFound(connectionHandle)
  }
}
