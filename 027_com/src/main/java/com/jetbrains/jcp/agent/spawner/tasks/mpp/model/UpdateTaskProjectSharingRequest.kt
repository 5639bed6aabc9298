/*
 * Holds two optional lists of org project ids, one to add and one to remove, as a
 * kotlinx-serializable value. Equality and hashing cover both lists. The nested Builder gathers
 * the same fields mutably, and build() turns them into an instance.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

import kotlinx.serialization.Serializable

@Serializable
public class UpdateTaskProjectSharingRequest(
  public val addOrgProjectIds: List<String>? = null,
  public val removeOrgProjectIds: List<String>? = null,
) {
  override fun toString(): String =
    buildString {
      append("UpdateTaskProjectSharingRequest(")
      append("addOrgProjectIds=$addOrgProjectIds, ")
      append("removeOrgProjectIds=$removeOrgProjectIds")
      append(")")
    }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true

    if (other !is UpdateTaskProjectSharingRequest) return false

    if (addOrgProjectIds != other.addOrgProjectIds) return false
    if (removeOrgProjectIds != other.removeOrgProjectIds) return false

    return true
  }

  override fun hashCode(): Int {
    // A null list hashes as 0. Multiplying by 31 keeps the two lists' contributions ordered.
    var result = addOrgProjectIds?.hashCode() ?: 0
    result = 31 * result + (removeOrgProjectIds?.hashCode() ?: 0)
    return result
  }

  public class Builder {
    public var addOrgProjectIds: List<String>? = null

    public var removeOrgProjectIds: List<String>? = null

    /**
     * Fields never set stay null in the built request.
     */
    internal fun build(): UpdateTaskProjectSharingRequest =
      UpdateTaskProjectSharingRequest(
        addOrgProjectIds,
        removeOrgProjectIds,
      )
  }
}
