/*
 * Models a prepare-environment failure in which a hostname could not be resolved, carrying that
 * hostname and a reason string. It is serializable, and its serial name "unresolved_hostname"
 * identifies this variant when it is encoded as a PrepareEnvironmentFailure. Equality, hashing and
 * toString are all based on the two fields. The top-level builder function fills a Builder through
 * a lambda and then constructs the instance.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@SerialName("unresolved_hostname")
@JsonClassDiscriminator("code")
class PrepareEnvironmentUnresolvedHostname(
  @SerialName("hostname")
  val hostname: String,
  @SerialName("reason")
  val reason: String,
) : PrepareEnvironmentFailure {
  override fun toString(): String = buildString {
    append("PrepareEnvironmentUnresolvedHostname(")
    append("hostname=$hostname, ")
    append("reason=$reason")
    append(")")
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PrepareEnvironmentUnresolvedHostname) return false
    if (hostname != other.hostname) return false
    if (reason != other.reason) return false
    return true
  }

  /**
   * Uses the same two fields as equals, so equal instances always hash alike; a new field must be
   * added to both methods.
   */
  override fun hashCode(): Int {
    var result = hostname.hashCode()
    result = 31 * result + reason.hashCode()
    return result
  }

  companion object;

  class Builder {
    /**
     * Both fields are lateinit, so build() throws UninitializedPropertyAccessException if the
     * block leaves either one unset.
     */
    lateinit var hostname: String
    lateinit var reason: String

    internal fun build(): PrepareEnvironmentUnresolvedHostname = PrepareEnvironmentUnresolvedHostname(hostname, reason)
  }
}

// Builds an instance by configuring a Builder with the given block.
fun PrepareEnvironmentUnresolvedHostname(block: PrepareEnvironmentUnresolvedHostname.Builder.() -> Unit): PrepareEnvironmentUnresolvedHostname {
  val builder = PrepareEnvironmentUnresolvedHostname.Builder()
  // The block has to assign hostname and reason before build() runs.
  builder.block()
  return builder.build()
}
