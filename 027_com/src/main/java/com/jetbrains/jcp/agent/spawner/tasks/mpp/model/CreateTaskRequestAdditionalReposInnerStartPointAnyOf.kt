/*
 * Holds a start point given as one branch name, serialized under the JSON key "branch", as one
 * implementation of BaseCreateTaskRequestAdditionalReposInnerStartPoint. Equality, hashing and the
 * text form all depend on the branch value alone. The nested Builder collects the branch in a
 * lateinit field, and build turns it into an instance.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Start from a specific branch
 */
@Serializable
public class CreateTaskRequestAdditionalReposInnerStartPointAnyOf(
    @SerialName(value = "branch")
    public val branch: kotlin.String,
) : BaseCreateTaskRequestAdditionalReposInnerStartPoint {

    override fun toString(): kotlin.String = buildString {
        append("CreateTaskRequestAdditionalReposInnerStartPointAnyOf(")
        append("branch=").append(branch)
        append(')')
    }

    public override fun equals(other: kotlin.Any?): kotlin.Boolean {
        if (this === other) return true

        if (other !is CreateTaskRequestAdditionalReposInnerStartPointAnyOf) return false

        if (branch != other.branch) return false

        return true
    }

    /**
     * The hash is just branch.hashCode(), which keeps it consistent with equals, since equals
     * compares only branch.
     */
    override fun hashCode(): kotlin.Int {
        var result = branch.hashCode()
        return result
    }
    public class Builder {
        /**
         * If build runs before this is assigned, reading it throws
         * UninitializedPropertyAccessException, so the builder block must set it.
         */
        public lateinit var branch: kotlin.String


        internal fun build(): CreateTaskRequestAdditionalReposInnerStartPointAnyOf = CreateTaskRequestAdditionalReposInnerStartPointAnyOf (
            branch = branch
            )
    }
}
