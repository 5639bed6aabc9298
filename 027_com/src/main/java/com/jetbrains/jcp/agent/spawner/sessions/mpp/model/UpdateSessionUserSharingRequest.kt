/*
 * Holds a serializable sharing update with two optional lists: organisation user ids to add and
 * shared subjects to remove, each null unless given. Equality and hashing compare both lists. The
 * nested Builder mirrors the same fields, and its internal build() is reached through the
 * top-level block-taking function.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public class UpdateSessionUserSharingRequest(
    /**
     * Add shares to organisation users
     */
    @SerialName("addOrgUserIds")
    public val addOrgUserIds: List<String>? = null,
    /**
     * Remove shares
     */
    @SerialName("removeSubjects")
    public val removeSubjects: List<SessionSharedSubject>? = null,
  ) {
  override fun toString(): String = buildString {
    append("UpdateSessionUserSharingRequest(")
    append("addOrgUserIds=$addOrgUserIds, ")
    append("removeSubjects=$removeSubjects")
    append(")")
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is UpdateSessionUserSharingRequest) return false
    // List equality is element by element and order-sensitive, so the same ids in another order
    // make the requests unequal.
    if (addOrgUserIds != other.addOrgUserIds) return false
    if (removeSubjects != other.removeSubjects) return false
    return true
  }

  /**
   * Computes 31 * hash(addOrgUserIds) + hash(removeSubjects), with a null list counting as 0; for
   * example, both null gives 0.
   */
  override fun hashCode(): Int {
    var result = addOrgUserIds?.hashCode() ?: 0
    result = 31 * result + (removeSubjects?.hashCode() ?: 0)
    return result
  }

  public class Builder {
    public var addOrgUserIds: List<String>? = null

    public var removeSubjects: List<SessionSharedSubject>? = null

    /**
     * Copies the builder's current values as they are, so any field left unset stays null in the
     * request.
     */
    internal fun build(): UpdateSessionUserSharingRequest = UpdateSessionUserSharingRequest(
      addOrgUserIds = addOrgUserIds,
      removeSubjects = removeSubjects,
    )
  }
}
