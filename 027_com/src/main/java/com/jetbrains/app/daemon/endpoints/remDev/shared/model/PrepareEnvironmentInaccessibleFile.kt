/*
 * Describes a preparation failure in which a path could not be used, carrying the file's kind, its
 * path and a reason. It is serialized under the name "inaccessible_file" as one
 * PrepareEnvironmentFailure variant. Equality, hashing and toString cover all three fields, and
 * the nested Builder feeds the constructor for the top-level builder function.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@JsonClassDiscriminator("code")
@SerialName("inaccessible_file")
class PrepareEnvironmentInaccessibleFile(
  /**
   * The kind of file that could not be accessed.
   */
  @SerialName("fileType")
  val fileType: String,
  @SerialName("path")
  val path: String,
  /**
   * Why the path could not be used.
   */
  @SerialName("reason")
  val reason: String,
) : PrepareEnvironmentFailure {
  override fun toString(): String = buildString {
    append("PrepareEnvironmentInaccessibleFile(")
    append("fileType=$fileType, ")
    append("path=$path, ")
    append("reason=$reason")
    append(")")
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PrepareEnvironmentInaccessibleFile) return false
    if (fileType != other.fileType) return false
    if (path != other.path) return false
    if (reason != other.reason) return false
    return true
  }

  override fun hashCode(): Int {
    var result = fileType.hashCode()
    result = 31 * result + path.hashCode()
    result = 31 * result + reason.hashCode()
    return result
  }

  class Builder {
    lateinit var fileType: String
    lateinit var path: String
    lateinit var reason: String

    /**
     * Every field is lateinit, so reading one that the block never assigned throws
     * UninitializedPropertyAccessException, and all three must be set before build runs.
     */
    internal fun build(): PrepareEnvironmentInaccessibleFile {
      return PrepareEnvironmentInaccessibleFile(
        fileType = fileType,
        path = path,
        reason = reason,
      )
    }
  }

  companion object
}
