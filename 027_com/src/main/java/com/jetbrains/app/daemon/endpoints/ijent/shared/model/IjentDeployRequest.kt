/*
 * Holds a deploy request made of a connection handle, a version string and a config. The config is
 * @Contextual, so the serializer for IjentConfig must be registered in the serialization module.
 * Equality and hashing compare all three fields, and a builder function fills them through a
 * lambda.
 */
package com.jetbrains.app.daemon.endpoints.ijent.shared.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class IjentDeployRequest(
  @SerialName("connectionHandle") val connectionHandle: String,
  @SerialName("ijentVersion") val ijentVersion: String,
  @SerialName("ijentConfig") @Contextual val ijentConfig: IjentConfig,
) {
  override fun toString(): String = buildString {
    append("IjentDeployRequest(")
    append("connectionHandle=$connectionHandle, ")
    append("ijentVersion=$ijentVersion, ")
    append("ijentConfig=$ijentConfig")
    append(")")
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is IjentDeployRequest) return false
    if (connectionHandle != other.connectionHandle) return false
    if (ijentVersion != other.ijentVersion) return false
    if (ijentConfig != other.ijentConfig) return false
    return true
  }

  /**
   * Combines the field hashes as 961*a + 31*b + c, where a, b and c are the hashes of the handle,
   * version and config. For example, 1, 2 and 3 give 961 + 62 + 3 = 1026.
   */
  override fun hashCode(): Int {
    var result = connectionHandle.hashCode()
    result = 31 * result + ijentVersion.hashCode()
    result = 31 * result + ijentConfig.hashCode()
    return result
  }

  class Builder {
    lateinit var connectionHandle: String
    lateinit var ijentVersion: String
    lateinit var ijentConfig: IjentConfig

    /**
     * Any of the three properties left unassigned makes this throw
     * UninitializedPropertyAccessException.
     */
    internal fun build(): IjentDeployRequest = IjentDeployRequest(connectionHandle, ijentVersion, ijentConfig)
  }
}

/**
 * Builds a request by running the block on a new Builder and returning build().
 */
fun IjentDeployRequest(block: IjentDeployRequest.Builder.() -> Unit): IjentDeployRequest {
  val builder = IjentDeployRequest.Builder()
  builder.block()
  return builder.build()
}
