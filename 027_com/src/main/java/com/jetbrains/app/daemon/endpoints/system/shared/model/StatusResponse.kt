/*
 * Serializable status model holding a version string, a process id and an optional process token,
 * with equality over all three fields. The builder function runs the caller's block on a new
 * Builder before building, so version and pid must be set while processToken may stay null.
 * Because processToken has a default, kotlinx.serialization accepts input that lacks that key.
 */
package com.jetbrains.app.daemon.endpoints.system.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.properties.Delegates

@Serializable
class StatusResponse(
  @SerialName("version") val version: String,
  @SerialName("pid") val pid: Long,
  @SerialName("processToken") val processToken: String? = null
) {
  override fun toString(): String = buildString {
    append("StatusResponse(")
    append("version=$version, ")
    append("pid=$pid, ")
    append("processToken=$processToken")
    append(")")
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is StatusResponse) return false
    if (version != other.version) return false
    if (pid != other.pid) return false
    if (processToken != other.processToken) return false
    return true
  }

  override fun hashCode(): Int {
    var result = version.hashCode()
    result = 31 * result + pid.hashCode()
    // A null token adds 0, which matches equals treating two null tokens as equal.
    result = 31 * result + (processToken?.hashCode() ?: 0)
    return result
  }

  class Builder {
    lateinit var version: String
    /**
     * Delegates.notNull throws IllegalStateException if pid is read before it is set, because a
     * Long cannot be lateinit.
     */
    var pid: Long by Delegates.notNull()
    var processToken: String? = null

    internal fun build(): StatusResponse {
      return StatusResponse(
        version = version,
        pid = pid,
        processToken = processToken
      )
    }
  }
}

// Builds a response by configuring a Builder in the given block.
fun StatusResponse(block: StatusResponse.Builder.() -> Unit): StatusResponse {
  val builder = StatusResponse.Builder()
  builder.block()
  return builder.build()
}
