/*
 * Holds the serializable connection details of a running IDE, compared by value rather than by
 * identity. The nested Builder gathers the same seven fields as mutable properties, and the
 * top-level RpcConnection function converts it into an instance. agentHost is the only optional
 * field and defaults to null when absent from the decoded input.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.properties.Delegates

/**
 * Connection details of a running IDE.
 *
 * @property host Gateway hostname
 * @property secret Secret for authenticating client connections
 * @property version IDE version
 * @property httpHost HTTP hostname
 * @property secure Whether to use TLS
 * @property rpcPort RPC port
 * @property agentHost Per-agent hostname; null when not provided
 */
@Serializable
class RpcConnection(
  @SerialName("host")
  val host: String,
  @SerialName("secret")
  val secret: String,
  @SerialName("version")
  val version: String,
  @SerialName("httpHost")
  val httpHost: String,
  @SerialName("secure")
  val secure: Boolean,
  @SerialName("rpcPort")
  val rpcPort: Int,
  @SerialName("agentHost")
  val agentHost: String? = null,
) {
  override fun toString(): String = buildString {
    append("RpcConnection(")
    append("host=$host, ")
    append("secret=$secret, ")
    append("version=$version, ")
    append("httpHost=$httpHost, ")
    append("secure=$secure, ")
    append("rpcPort=$rpcPort, ")
    append("agentHost=$agentHost")
    append(")")
  }

  /**
   * Every field must match with ==, so the string fields compare by content and two null agentHost
   * values count as equal.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is RpcConnection) return false
    if (host != other.host) return false
    if (secret != other.secret) return false
    if (version != other.version) return false
    if (httpHost != other.httpHost) return false
    if (secure != other.secure) return false
    if (rpcPort != other.rpcPort) return false
    if (agentHost != other.agentHost) return false
    return true
  }

  /**
   * Folds the fields in declaration order with the usual multiplier of 31, and a null agentHost
   * adds 0, so objects that are equal here also hash alike.
   */
  override fun hashCode(): Int {
    var result = host.hashCode()
    result = 31 * result + secret.hashCode()
    result = 31 * result + version.hashCode()
    result = 31 * result + httpHost.hashCode()
    result = 31 * result + secure.hashCode()
    result = 31 * result + rpcPort.hashCode()
    result = 31 * result + (agentHost?.hashCode() ?: 0)
    return result
  }

  class Builder {
    lateinit var host: String
    lateinit var secret: String
    lateinit var version: String
    lateinit var httpHost: String
    /**
     * Delegates.notNull is used because lateinit is not allowed on primitive types, and reading
     * either property before it is assigned throws IllegalStateException.
     */
    var secure by Delegates.notNull<Boolean>()
    var rpcPort by Delegates.notNull<Int>()
    var agentHost: String? = null

    /**
     * Every required property except agentHost must be assigned before this call, or reading it
     * throws.
     */
    internal fun build(): RpcConnection = RpcConnection(
      host = host,
      secret = secret,
      version = version,
      httpHost = httpHost,
      secure = secure,
      rpcPort = rpcPort,
      agentHost = agentHost
    )
  }
}
