/*
 * Stateless deployment command response serialized under the "not_found" tag; a top-level function
 * builds it by running a caller's block on an empty Builder and then calling the internal build.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("not_found")
class DeploymentNotFound : DeploymentCommandResponse {
  override fun toString(): String {
    val sb = StringBuilder("DeploymentNotFound(")

    sb.append(")")
    return sb.toString()
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is DeploymentNotFound) return false

    return true
  }

  override fun hashCode(): Int {
    // With no fields, the hash comes only from the class name string, which fits equals treating
    // every instance as equal.
    val result = "DeploymentNotFound".hashCode()
    return result
  }

  class Builder {

    internal fun build(): DeploymentNotFound = DeploymentNotFound()
  }
  companion object {
  }
}

fun DeploymentNotFound(block: DeploymentNotFound.Builder.() -> Unit): DeploymentNotFound {
  val builder = DeploymentNotFound.Builder()
  builder.block()
  return builder.build()
}
