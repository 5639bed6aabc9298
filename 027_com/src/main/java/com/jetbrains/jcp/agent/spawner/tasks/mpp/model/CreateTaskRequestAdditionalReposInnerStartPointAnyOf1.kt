/*
 * Holds a start point given as one commit hash, serialized under the JSON key "commitHash", as
 * another implementation of BaseCreateTaskRequestAdditionalReposInnerStartPoint. Equality, hashing
 * and the text form depend only on commitHash. The nested Builder gathers commitHash in a lateinit
 * field, and build passes it to the constructor.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Start from a specific commit
 */
@Serializable
public class CreateTaskRequestAdditionalReposInnerStartPointAnyOf1(
    @SerialName(value = "commitHash")
    public val commitHash: kotlin.String,
) : BaseCreateTaskRequestAdditionalReposInnerStartPoint {

    override fun toString(): kotlin.String = buildString {
        append("CreateTaskRequestAdditionalReposInnerStartPointAnyOf1(")
        append("commitHash=").append(commitHash)
        append(')')
    }

    public override fun equals(other: kotlin.Any?): kotlin.Boolean {
        if (this === other) return true

        if (other !is CreateTaskRequestAdditionalReposInnerStartPointAnyOf1) return false

        if (commitHash != other.commitHash) return false

        return true
    }

    /**
     * Hashing only commitHash matches equals, so two instances with the same hash string collide
     * and compare equal.
     */
    override fun hashCode(): kotlin.Int {
        var result = commitHash.hashCode()
        return result
    }
    public class Builder {
        /**
         * Unassigned when build runs means UninitializedPropertyAccessException, so callers must
         * set it inside the block.
         */
        public lateinit var commitHash: kotlin.String


        internal fun build(): CreateTaskRequestAdditionalReposInnerStartPointAnyOf1 = CreateTaskRequestAdditionalReposInnerStartPointAnyOf1 (
            commitHash = commitHash
            )
    }
}
