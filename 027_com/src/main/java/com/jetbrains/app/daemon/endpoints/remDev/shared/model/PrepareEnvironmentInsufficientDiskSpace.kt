/*
 * Describes a preparation failure in which a path lacks disk space, giving the required and free
 * amounts in megabytes. It is serialized under the name "insufficient_disk_space" as a
 * PrepareEnvironmentFailure variant. Equality, hashing and toString use all three fields, and the
 * nested Builder feeds the constructor.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlin.properties.Delegates
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@JsonClassDiscriminator("code")
@SerialName("insufficient_disk_space")
class PrepareEnvironmentInsufficientDiskSpace(
  @SerialName("path")
  val path: String,
  @SerialName("requiredMb")
  val requiredMb: Int,
  @SerialName("freeMb")
  val freeMb: Int,
) : PrepareEnvironmentFailure {
  override fun toString(): String = buildString {
    append("PrepareEnvironmentInsufficientDiskSpace(")
    append("path=$path, ")
    append("requiredMb=$requiredMb, ")
    append("freeMb=$freeMb")
    append(")")
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PrepareEnvironmentInsufficientDiskSpace) return false
    if (path != other.path) return false
    if (requiredMb != other.requiredMb) return false
    if (freeMb != other.freeMb) return false
    return true
  }

  /**
   * With a path hash h, a requiredMb of 10 and a freeMb of 3, the result is (31*h+10)*31+3, using
   * Int overflow arithmetic.
   */
  override fun hashCode(): Int {
    var result = path.hashCode()
    result = 31 * result + requiredMb.hashCode()
    result = 31 * result + freeMb.hashCode()
    return result
  }

  class Builder {
    lateinit var path: String
    /**
     * Int cannot be lateinit, so Delegates.notNull is used instead, and reading either number
     * before it is assigned throws IllegalStateException.
     */
    var requiredMb: Int by Delegates.notNull()
    var freeMb: Int by Delegates.notNull()

    internal fun build(): PrepareEnvironmentInsufficientDiskSpace {
      return PrepareEnvironmentInsufficientDiskSpace(
        path = path,
        requiredMb = requiredMb,
        freeMb = freeMb,
      )
    }
  }

  companion object
}
