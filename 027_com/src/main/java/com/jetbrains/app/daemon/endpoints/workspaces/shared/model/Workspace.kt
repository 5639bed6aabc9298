/*
 * Holds one workspace record that kotlinx.serialization reads and writes under fixed keys, plus a
 * mutable Builder that assembles it. Equality, hashing and toString cover the same seven fields,
 * so instances compare by value.
 */
package com.jetbrains.app.daemon.endpoints.workspaces.shared.model

import kotlin.properties.Delegates
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The defaults on lastModified and icon make those keys optional when decoding.
 */
@Serializable
class Workspace(
  @SerialName("id") val id: String,
  @SerialName("title") val title: String,
  @SerialName("location") val location: String,
  @SerialName("environmentId") val environmentId: String,
  @SerialName("favorite") val favorite: Boolean,
  @SerialName("lastModified") val lastModified: Long? = null,
  @SerialName("icon") val icon: Icon? = null,
) {
  override fun toString(): String = buildString {
    append("Workspace(")
    append("id=$id, ")
    append("title=$title, ")
    append("location=$location, ")
    append("environmentId=$environmentId, ")
    append("favorite=$favorite, ")
    append("lastModified=$lastModified, ")
    append("icon=$icon")
    append(")")
  }

  /**
   * Equal only when all seven fields match; a null optional field equals only another null.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is Workspace) return false
    if (id != other.id) return false
    if (title != other.title) return false
    if (location != other.location) return false
    if (environmentId != other.environmentId) return false
    if (favorite != other.favorite) return false
    if (lastModified != other.lastModified) return false
    if (icon != other.icon) return false
    return true
  }

  /**
   * Null optional fields add 0, which keeps hashing consistent with equals.
   */
  override fun hashCode(): Int {
    var result = id.hashCode()
    result = 31 * result + title.hashCode()
    result = 31 * result + location.hashCode()
    result = 31 * result + environmentId.hashCode()
    result = 31 * result + favorite.hashCode()
    result = 31 * result + (lastModified?.hashCode() ?: 0)
    result = 31 * result + (icon?.hashCode() ?: 0)
    return result
  }

  class Builder {
    lateinit var id: String
    lateinit var title: String
    lateinit var location: String
    lateinit var environmentId: String
    /**
     * Reading this before assignment throws IllegalStateException, like the lateinit fields.
     */
    var favorite by Delegates.notNull<Boolean>()
    var lastModified: Long? = null
    var icon: Icon? = null

    /**
     * Callers must first set id, title, location, environmentId and favorite, or this throws;
     * lastModified and icon may stay null.
     */
    internal fun build(): Workspace =
      Workspace(id, title, location, environmentId, favorite, lastModified, icon)
  }
}
