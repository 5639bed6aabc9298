/*
 * Failure result for starting a deployment, serialized under the "unclassified" tag with an
 * optional message. Callers set the Builder's mutable message inside a block passed to the
 * top-level function, which then calls the internal build to copy it into a read-only instance.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("unclassified")
class DeploymentStartUnclassified(
  @SerialName("message")
  public val message: String? = null
) : StartDeploymentFailure {
  override fun toString(): String {
    val sb = StringBuilder("DeploymentStartUnclassified(")
    sb.append("message=$message")
    sb.append(")")
    return sb.toString()
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is DeploymentStartUnclassified) return false
    if (message != other.message) return false

    return true
  }

  override fun hashCode(): Int {
    // A null message hashes to 0, so two instances with null messages get the same hash, as equals
    // requires.
    var result = message?.hashCode() ?: 0
    return result
  }

  class Builder {

    var message: String? = null

    internal fun build(): DeploymentStartUnclassified = DeploymentStartUnclassified(
        message = message
    )
  }
  companion object {
  }
}

fun DeploymentStartUnclassified(block: DeploymentStartUnclassified.Builder.() -> Unit): DeploymentStartUnclassified {
  val builder = DeploymentStartUnclassified.Builder()
  builder.block()
  return builder.build()
}
