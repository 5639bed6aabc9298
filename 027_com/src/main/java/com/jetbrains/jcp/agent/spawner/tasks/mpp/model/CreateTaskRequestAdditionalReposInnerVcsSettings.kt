/*
 * Holds an optional push flag and an optional results branch name, both serialized by
 * kotlinx.serialization under keys that match the property names. Equality and hashing use both
 * fields, and the nested Builder collects values for the block-taking factory function that builds
 * an instance.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class CreateTaskRequestAdditionalReposInnerVcsSettings(
    @SerialName("push")
    val push: Boolean? = null,
    @SerialName("resultsBranchName")
    val resultsBranchName: String? = null
) {
    override fun toString(): String = buildString {
        append("CreateTaskRequestAdditionalReposInnerVcsSettings(")
        append("push=$push, ")
        append("resultsBranchName=$resultsBranchName")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CreateTaskRequestAdditionalReposInnerVcsSettings) return false
        if (push != other.push) return false
        if (resultsBranchName != other.resultsBranchName) return false
        return true
    }

    override fun hashCode(): Int {
        // A null field adds 0, so an instance with both fields null hashes to 0.
        var result = push?.hashCode() ?: 0
        result = 31 * result + (resultsBranchName?.hashCode() ?: 0)
        return result
    }

    class Builder {
        var push: Boolean? = null
        var resultsBranchName: String? = null
        /**
         * This is internal, so code outside this module gets instances from the constructor or the
         * block-taking factory function.
         */
        internal fun build(): CreateTaskRequestAdditionalReposInnerVcsSettings {
            return CreateTaskRequestAdditionalReposInnerVcsSettings(
                push = push,
                resultsBranchName = resultsBranchName
            )
        }
    }
}
