/*
 * Serializable request naming the deployment to retry by its deploymentId. Equality and hashing
 * depend only on that id. Callers outside the module create it with the constructor or through the
 * builder lambda function.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class RetryDeploymentRequest(
  @SerialName("deploymentId")
  val deploymentId: String,
) {
  override fun toString(): String = buildString {
    append("RetryDeploymentRequest(")
    append("deploymentId=$deploymentId")
    append(")")
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is RetryDeploymentRequest) return false
    if (deploymentId != other.deploymentId) return false
    return true
  }

  /**
   * The hash is exactly deploymentId.hashCode(), which keeps it consistent with equals.
   */
  override fun hashCode(): Int {
    val result = deploymentId.hashCode()
    return result
  }

  class Builder {
    lateinit var deploymentId: String

    /**
     * build() is internal, so code outside the module goes through the top-level builder function.
     */
    internal fun build(): RetryDeploymentRequest = RetryDeploymentRequest(deploymentId)
  }
}

// Builds an instance by configuring a Builder with the given block.
fun RetryDeploymentRequest(block: RetryDeploymentRequest.Builder.() -> Unit): RetryDeploymentRequest {
  val builder = RetryDeploymentRequest.Builder()
  // If the block never sets deploymentId, build() throws UninitializedPropertyAccessException.
  builder.block()
  return builder.build()
}
