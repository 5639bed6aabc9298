/*
 * Defines the serializable request that pairs a process id with an install directory, written as
 * "pid" and "installDirectory". Equality, hashing and toString cover both fields. A nested Builder
 * collects the same fields before building.
 */
package com.jetbrains.app.daemon.endpoints.system.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.properties.Delegates

@Serializable
public class JetBrainsAppDiscoveryRequest(
  @SerialName("pid")
  public val pid: Long,
  @SerialName("installDirectory")
  public val installDirectory: String
) {
  override fun toString(): String = buildString {
    append("JetBrainsAppDiscoveryRequest(")
    append("pid=$pid, ")
    append("installDirectory=$installDirectory")
    append(")")
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is JetBrainsAppDiscoveryRequest) return false
    if (pid != other.pid) return false
    if (installDirectory != other.installDirectory) return false
    return true
  }

  override fun hashCode(): Int {
    var result = pid.hashCode()
    // Hashes are combined as 31 times the pid hash plus the directory hash, so equal requests hash
    // equally.
    result = 31 * result + installDirectory.hashCode()
    return result
  }

  public class Builder @PublishedApi internal constructor() {
    /**
     * A Long property cannot be lateinit, so Delegates.notNull is used instead; reading pid before
     * it is set throws IllegalStateException, which makes build fail.
     */
    public var pid: Long by Delegates.notNull()

    public lateinit var installDirectory: String

    internal fun build(): JetBrainsAppDiscoveryRequest = JetBrainsAppDiscoveryRequest(pid, installDirectory)
  }
}
