/*
 * Holds the serializable settings for an IJent endpoint: shutdown and self-delete flags, a
 * listening address with an optional port, optional TLS settings, auto-reconnect and a local
 * snapshot path. Each serial name matches its property name. equals, hashCode and toString all
 * cover the same seven properties in declaration order. Builder lets these values be set one by
 * one, and build() turns them into an instance.
 */
package com.jetbrains.app.daemon.endpoints.ijent.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.properties.Delegates

@Serializable
class IjentConfig(
  @SerialName("noShutdownOnDisconnect")
  val noShutdownOnDisconnect: Boolean,
  @SerialName("selfDeleteOnExit")
  val selfDeleteOnExit: Boolean,
  /**
   * The address to listen on for incoming connections.
   * Can be used together with [listeningPort].
   */
  @SerialName("listeningAddress")
  val listeningAddress: String,
  @SerialName("tlsConfig")
  val tlsConfig: IjentTlsConfig? = null,
  @SerialName("autoReconnect")
  val autoReconnect: Boolean? = false,
  @SerialName("listeningPort")
  val listeningPort: Int? = null,
  @SerialName("localSnapshotPath")
  val localSnapshotPath: String? = null,
) {
  /**
   * Nested values such as tlsConfig print through their own toString, and null values print as
   * "null".
   */
  override fun toString(): String = buildString {
    append("IjentConfig(")
    append("noShutdownOnDisconnect=$noShutdownOnDisconnect, ")
    append("selfDeleteOnExit=$selfDeleteOnExit, ")
    append("listeningAddress=$listeningAddress, ")
    append("tlsConfig=$tlsConfig, ")
    append("autoReconnect=$autoReconnect, ")
    append("listeningPort=$listeningPort, ")
    append("localSnapshotPath=$localSnapshotPath")
    append(")")
  }

  /**
   * Nullable properties count as equal when both sides are null.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is IjentConfig) return false
    if (noShutdownOnDisconnect != other.noShutdownOnDisconnect) return false
    if (selfDeleteOnExit != other.selfDeleteOnExit) return false
    if (listeningAddress != other.listeningAddress) return false
    if (tlsConfig != other.tlsConfig) return false
    if (autoReconnect != other.autoReconnect) return false
    if (listeningPort != other.listeningPort) return false
    if (localSnapshotPath != other.localSnapshotPath) return false
    return true
  }

  /**
   * Each null property adds 0 before the next multiply by 31, so two instances that are equal
   * under equals get the same hash.
   */
  override fun hashCode(): Int {
    var result = noShutdownOnDisconnect.hashCode()
    result = 31 * result + selfDeleteOnExit.hashCode()
    result = 31 * result + listeningAddress.hashCode()
    result = 31 * result + (tlsConfig?.hashCode() ?: 0)
    result = 31 * result + (autoReconnect?.hashCode() ?: 0)
    result = 31 * result + (listeningPort?.hashCode() ?: 0)
    result = 31 * result + (localSnapshotPath?.hashCode() ?: 0)
    return result
  }

  class Builder internal constructor() {
    /**
     * Reading a notNull delegate or an unset lateinit throws IllegalStateException. Because
     * build() reads all three, the block must assign noShutdownOnDisconnect, selfDeleteOnExit and
     * listeningAddress.
     */
    var noShutdownOnDisconnect by Delegates.notNull<Boolean>()
    var selfDeleteOnExit by Delegates.notNull<Boolean>()
    lateinit var listeningAddress: String
    var tlsConfig: IjentTlsConfig? = null
    /**
     * build() passes this value explicitly, so a built config keeps autoReconnect null unless the
     * block sets it, while the constructor default is false.
     */
    var autoReconnect: Boolean? = null
    var listeningPort: Int? = null
    var localSnapshotPath: String? = null

    internal fun build(): IjentConfig {
      return IjentConfig(
        noShutdownOnDisconnect = noShutdownOnDisconnect,
        selfDeleteOnExit = selfDeleteOnExit,
        listeningAddress = listeningAddress,
        tlsConfig = tlsConfig,
        autoReconnect = autoReconnect,
        listeningPort = listeningPort,
        localSnapshotPath = localSnapshotPath,
      )
    }
  }
}
