package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Response telling that a deployment session could not be started.
 * The cause is described by [failure].
 */
@Serializable
@SerialName("error")
public class StartDeploymentError(
  /**
   * The specific cause of failure to start a deployment session.
   */
  @SerialName("failure")
  public val failure: StartDeploymentFailure,
) : StartDeploymentResponse {
  override fun toString(): String = buildString {
    append("StartDeploymentError(")
    append("failure=$failure")
    append(")")
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is StartDeploymentError) return false
    if (failure != other.failure) return false
    return true
  }

  override fun hashCode(): Int {
    // Only failure takes part in equals, so hashing it alone keeps equal objects with equal
    // hashes.
    val result = failure.hashCode()
    return result
  }

  /**
   * Builder of [StartDeploymentError].
   */
  public class Builder {
    /**
     * If the builder block never sets this, build fails with UninitializedPropertyAccessException.
     */
    public lateinit var failure: StartDeploymentFailure

    internal fun build(): StartDeploymentError {
      // only called by type-safe builder
      return StartDeploymentError(failure)
    }
  }
}
