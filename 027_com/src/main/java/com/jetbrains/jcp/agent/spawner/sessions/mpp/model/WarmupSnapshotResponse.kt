/*
 * Carries the serializable result of a warmup snapshot: two required keys and an optional
 * systemSnapshotKey, compared by value. Instances come from the constructor, from deserialization,
 * or from the Builder, whose fields are set and then passed by build into a new instance.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Warmup snapshot response.
 */
@Serializable
public class WarmupSnapshotResponse(
  @SerialName("snapshotKey")
  val snapshotKey: String,
  @SerialName("orcaEnvId")
  val orcaEnvId: String,
  @SerialName("systemSnapshotKey")
  val systemSnapshotKey: String? = null,
) {
  override fun toString(): String = buildString {
    append("WarmupSnapshotResponse(")
    append("snapshotKey=$snapshotKey, ")
    append("orcaEnvId=$orcaEnvId, ")
    append("systemSnapshotKey=$systemSnapshotKey")
    append(")")
  }

  /**
   * Equal only when all three fields match; two null systemSnapshotKey values count as equal.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is WarmupSnapshotResponse) return false
    if (snapshotKey != other.snapshotKey) return false
    if (orcaEnvId != other.orcaEnvId) return false
    if (systemSnapshotKey != other.systemSnapshotKey) return false
    return true
  }

  override fun hashCode(): Int {
    var result = snapshotKey.hashCode()
    result = 31 * result + orcaEnvId.hashCode()
    // A null systemSnapshotKey contributes 0, keeping hashes consistent with equals.
    result = 31 * result + (systemSnapshotKey?.hashCode() ?: 0)
    return result
  }

  public class Builder {
    /**
     * build throws if either lateinit key is still unset when it is read.
     */
    public lateinit var snapshotKey: String
    public lateinit var orcaEnvId: String
    public var systemSnapshotKey: String? = null

    internal fun build(): WarmupSnapshotResponse = WarmupSnapshotResponse(snapshotKey, orcaEnvId, systemSnapshotKey)
  }
}
