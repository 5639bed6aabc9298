/*
 * Holds a workspace's id and name as a serializable value whose equality and hash use both fields.
 * The nested Builder lets callers assign the fields one at a time before build creates the object.
 */
package com.jetbrains.app.daemon.endpoints.authn.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class AuthNWorkspace(
  @SerialName("id")
  val id: String,
  @SerialName("name")
  val name: String,
) {
  override fun toString(): String = buildString {
    append("AuthNWorkspace(")
    append("id=$id, ")
    append("name=$name")
    append(")")
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is AuthNWorkspace) return false
    if (id != other.id) return false
    if (name != other.name) return false
    return true
  }

  override fun hashCode(): Int {
    var result = id.hashCode()
    result = 31 * result + name.hashCode()
    return result
  }

  public class Builder
    internal constructor() {
    /**
     * Workspace identifier.
     */
    public lateinit var id: String

    public lateinit var name: String

    // Reading an unassigned lateinit field throws, so both id and name must be set before build
    // runs.
    internal fun build(): AuthNWorkspace = AuthNWorkspace(
      id = id,
      name = name,
    )
  }
}
