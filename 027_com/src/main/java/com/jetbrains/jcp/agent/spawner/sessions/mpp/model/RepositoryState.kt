/*
 * Holds a serializable repository location: host, organization and name are required, while ref
 * and commitHash default to null. Equality and hashing compare all five fields, so instances with
 * the same values are interchangeable as map keys. Callers set fields by name on the nested
 * Builder, whose internal build turns them into an instance.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public class RepositoryState(
  @SerialName("serviceHost")
  public val serviceHost: String,
  @SerialName("organization")
  public val organization: String,
  @SerialName("repositoryName")
  public val repositoryName: String,
  @SerialName("ref")
  public val ref: String? = null,
  @SerialName("commitHash")
  public val commitHash: String? = null,
) {
  override fun toString(): String = buildString {
    append("RepositoryState(")
    append("serviceHost=$serviceHost, ")
    append("organization=$organization, ")
    append("repositoryName=$repositoryName, ")
    append("ref=$ref, ")
    append("commitHash=$commitHash")
    append(")")
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is RepositoryState) return false
    if (serviceHost != other.serviceHost) return false
    if (organization != other.organization) return false
    if (repositoryName != other.repositoryName) return false
    if (ref != other.ref) return false
    if (commitHash != other.commitHash) return false
    return true
  }

  /**
   * Fields are folded in declaration order with multiplier 31, and a null ref or commitHash adds
   * 0.
   */
  override fun hashCode(): Int {
    var result = serviceHost.hashCode()
    result = 31 * result + organization.hashCode()
    result = 31 * result + repositoryName.hashCode()
    result = 31 * result + (ref?.hashCode() ?: 0)
    result = 31 * result + (commitHash?.hashCode() ?: 0)
    return result
  }

  public class Builder {
    /**
     * Leaving any of these three unassigned makes build throw
     * UninitializedPropertyAccessException.
     */
    public lateinit var serviceHost: String
    public lateinit var organization: String
    public lateinit var repositoryName: String
    public var ref: String? = null
    public var commitHash: String? = null

    internal fun build(): RepositoryState = RepositoryState(serviceHost, organization, repositoryName, ref, commitHash)
  }
}
