package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Wrapper of a collection of [SessionV2] with metadata, i.e.
 * pagination.
 *
 * @see SessionV2
 * @see PaginationMetaDataV2
 */
@Serializable
public class SessionsListV2(
  @SerialName("sessions")
  val sessions: List<SessionV2>,
  @SerialName("pagination")
  val pagination: PaginationMetaDataV2,
) {

  override fun toString(): String = buildString {
    append("SessionsListV2(")
    append("sessions=$sessions, ")
    append("pagination=$pagination")
    append(")")
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is SessionsListV2) return false
    // Order matters: List equality compares element by element, so reordered sessions are not
    // equal.
    if (sessions != other.sessions) return false
    if (pagination != other.pagination) return false
    return true
  }

  override fun hashCode(): Int {
    // Mirrors equals field for field, so equal wrappers share a hash; adding a field to one means
    // adding it to the other.
    var result = sessions.hashCode()
    result = 31 * result + pagination.hashCode()
    return result
  }

  public class Builder {
    /**
     * These have no default; build fails if either is left unassigned.
     */
    public lateinit var sessions: List<SessionV2>
    public lateinit var pagination: PaginationMetaDataV2

    /**
     * Builds and returns an instance of [SessionsListV2].
     *
     * @throws UninitializedPropertyAccessException if any property
     * of this [Builder] is not set prior to this function invocation.
     */
    internal fun build(): SessionsListV2 {
      return SessionsListV2(sessions, pagination)
    }
  }

}
