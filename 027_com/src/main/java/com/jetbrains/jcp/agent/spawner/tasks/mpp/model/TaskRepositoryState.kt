/*
 * Describes a repository as host, organization and name, with an optional ref and commit hash, and
 * compares and hashes all five fields. The same-named top-level function applies a block to a
 * Builder and then builds the immutable value.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Because ref and commitHash have defaults, kotlinx.serialization accepts input that lacks those
 * keys and decodes them as null.
 */
@Serializable
class TaskRepositoryState(
  @SerialName("serviceHost")
  val serviceHost: String,
  @SerialName("organization")
  val organization: String,
  @SerialName("repositoryName")
  val repositoryName: String,
  @SerialName("ref")
  val ref: String? = null,
  @SerialName("commitHash")
  val commitHash: String? = null,
) {
  override fun toString(): String = buildString {
    append("TaskRepositoryState(")
    append("serviceHost=$serviceHost, ")
    append("organization=$organization, ")
    append("repositoryName=$repositoryName, ")
    append("ref=$ref, ")
    append("commitHash=$commitHash")
    append(")")
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is TaskRepositoryState) return false
    if (serviceHost != other.serviceHost) return false
    if (organization != other.organization) return false
    if (repositoryName != other.repositoryName) return false
    // A null ref equals only another null ref, so a null ref and "main" make two otherwise equal
    // states unequal.
    if (ref != other.ref) return false
    if (commitHash != other.commitHash) return false
    return true
  }

  override fun hashCode(): Int {
    var result = serviceHost.hashCode()
    result = 31 * result + organization.hashCode()
    result = 31 * result + repositoryName.hashCode()
    // A null field adds 0, so a null ref and a ref whose string hashes to 0 produce the same hash.
    result = 31 * result + (ref?.hashCode() ?: 0)
    result = 31 * result + (commitHash?.hashCode() ?: 0)
    return result
  }

  class Builder {
    /**
     * The three required fields must all be set in the block, or build throws
     * UninitializedPropertyAccessException.
     */
    lateinit var serviceHost: String
    lateinit var organization: String
    lateinit var repositoryName: String
    var ref: String? = null
    var commitHash: String? = null

    /**
     * Because build is internal, code outside this module must go through the top-level builder
     * function.
     */
    internal fun build(): TaskRepositoryState = TaskRepositoryState(
      serviceHost = serviceHost,
      organization = organization,
      repositoryName = repositoryName,
      ref = ref,
      commitHash = commitHash,
    )
  }
}

fun TaskRepositoryState(block: TaskRepositoryState.Builder.() -> Unit): TaskRepositoryState =
  TaskRepositoryState.Builder().apply(block).build()
