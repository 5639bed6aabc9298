/*
 * Models the success variant of a start-deployment response. It is serialized under the name
 * "success", with "type" as the discriminator key, and carries a deployment id, a connection
 * handle and an SSH environment. Equality and hashing compare all three fields by value. A mutable
 * Builder assembles instances, and all of its lateinit fields must be set before build is called.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@SerialName("success")
@JsonClassDiscriminator("type")
class StartDeploymentSuccess(
  @SerialName("deploymentId")
  val deploymentId: String,
  @SerialName("connectionHandle")
  val connectionHandle: String,
  @SerialName("environment")
  val environment: SshDeploymentEnvironment,
) : StartDeploymentResponse {
  override fun toString(): String = buildString {
    append("StartDeploymentSuccess(")
    append("deploymentId=$deploymentId, ")
    append("connectionHandle=$connectionHandle, ")
    append("environment=$environment")
    append(")")
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is StartDeploymentSuccess) return false
    if (deploymentId != other.deploymentId) return false
    if (connectionHandle != other.connectionHandle) return false
    if (environment != other.environment) return false
    return true
  }

  override fun hashCode(): Int {
    // Combines the same three fields that equals compares, using a multiplier of 31, so equal
    // objects always hash equally.
    var result = deploymentId.hashCode()
    result = 31 * result + connectionHandle.hashCode()
    result = 31 * result + environment.hashCode()
    return result
  }

  class Builder {
    lateinit var deploymentId: String
    lateinit var connectionHandle: String
    lateinit var environment: SshDeploymentEnvironment
    
    /**
     * Reading any unassigned lateinit field here throws UninitializedPropertyAccessException.
     */
    internal fun build(): StartDeploymentSuccess = StartDeploymentSuccess(
      deploymentId = deploymentId,
      connectionHandle = connectionHandle,
      environment = environment,
    )
  }
}
