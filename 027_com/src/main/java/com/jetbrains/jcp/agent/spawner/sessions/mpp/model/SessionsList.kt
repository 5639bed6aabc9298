package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Wrapper of a collection of [Session] with metadata, i.e.
 * pagination.
 *
 * @see PaginationMetaData
 */
@Serializable
public class SessionsList(
  @SerialName("sessions")
  val sessions: List<Session>,
  @SerialName("pagination")
  val pagination: PaginationMetaData,
) {

  override fun toString(): String = buildString {
    append("SessionsList(")
    append("sessions=$sessions, ")
    append("pagination=$pagination")
    append(")")
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is SessionsList) return false
    // List equality is ordered, so the same sessions in another order make the wrappers unequal.
    if (sessions != other.sessions) return false
    if (pagination != other.pagination) return false
    return true
  }

  override fun hashCode(): Int {
    // Uses the same two fields as equals so equal wrappers hash alike; 31 * result may overflow
    // and wrap, which is harmless for hashing.
    var result = sessions.hashCode()
    result = 31 * result + pagination.hashCode()
    return result
  }

  public class Builder {
    public lateinit var sessions: List<Session>
    public lateinit var pagination: PaginationMetaData

    /**
     * Builds and returns an instance of [SessionsList].
     *
     * @throws UninitializedPropertyAccessException if any property
     * of this [Builder] is not set prior to this function invocation.
     */
    internal fun build(): SessionsList {
      return SessionsList(sessions, pagination)
    }
  }

}
