/*
 * Holds two optional VCS settings, a push flag and a results branch name, as a kotlinx
 * serializable value whose fields both default to null. Equality and hashing compare both fields
 * by value, and the nested Builder backs the DSL factory.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class CreateTaskRequestV1RepositoriesInnerVcsSettings(
  @SerialName("push")
  val push: Boolean? = null,
  @SerialName("resultsBranchName")
  val resultsBranchName: String? = null,
) {
  override fun toString(): String = buildString {
    append("CreateTaskRequestV1RepositoriesInnerVcsSettings(")
    append("push=$push, ")
    append("resultsBranchName=$resultsBranchName")
    append(")")
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is CreateTaskRequestV1RepositoriesInnerVcsSettings) return false
    if (push != other.push) return false
    if (resultsBranchName != other.resultsBranchName) return false
    return true
  }

  override fun hashCode(): Int {
    // A null field contributes 0, so push=true with no branch name hashes to 1231 * 31 = 38161.
    var result = push?.hashCode() ?: 0
    result = 31 * result + (resultsBranchName?.hashCode() ?: 0)
    return result
  }

  class Builder {
    var push: Boolean? = null
    var resultsBranchName: String? = null

    internal fun build(): CreateTaskRequestV1RepositoriesInnerVcsSettings =
      CreateTaskRequestV1RepositoriesInnerVcsSettings(
        push = push,
        resultsBranchName = resultsBranchName,
      )
  }
}
