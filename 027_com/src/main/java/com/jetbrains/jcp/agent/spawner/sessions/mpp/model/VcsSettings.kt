package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A null push is a distinct value from false in both equals and hashCode.
 */
@Serializable
public class VcsSettings(
    /**
     * Should the results, specified via [resultsBranchName], be pushed after a successful session.
     */
    @SerialName("push")
    public val push: Boolean? = null,
    /**
     * A named reference to a branch in the project's repository to which the results will be pushed after a successful session.
     */
    @SerialName("resultsBranchName")
    public val resultsBranchName: String? = null,
  ) {
  override fun toString(): String = buildString {
    append("VcsSettings(")
    append("push=$push, ")
    append("resultsBranchName=$resultsBranchName")
    append(")")
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is VcsSettings) return false
    if (push != other.push) return false
    if (resultsBranchName != other.resultsBranchName) return false
    return true
  }

  override fun hashCode(): Int {
    // Null hashes as 0; with push=true and no branch the result is 31*1231 + 0 = 38161.
    var result = push?.hashCode() ?: 0
    result = 31 * result + (resultsBranchName?.hashCode() ?: 0)
    return result
  }

  public class Builder {
    public var push: Boolean? = null

    public var resultsBranchName: String? = null

    internal fun build(): VcsSettings = VcsSettings(
      push = push,
      resultsBranchName = resultsBranchName,
    )
  }
}
