/*
 * Holds a single branch name as a start point, with equality and hash based on that name alone and
 * a builder DSL to create it.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public class InitialBranch public constructor(
    @SerialName("branch")
    public val branch: String,
) : BaseStartPoint {
    public override fun toString(): String = buildString {
            append("InitialBranch(")
            append("branch=$branch")
            append(")")
        
        }

    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InitialBranch) return false
        if (branch != other.branch) return false
        return true
    }

    public override fun hashCode(): Int {
        var result = branch.hashCode()
        return result
    }

    @Suppress("UNCHECKED_CAST")
    public class Builder public constructor() {
        /**
         * Because this is lateinit, calling build() before the block assigns branch throws
         * UninitializedPropertyAccessException.
         */
        public lateinit var branch: String
        internal fun build(): InitialBranch = InitialBranch(branch)
    }
}

/**
 * Builder.build() is internal, so outside this module this function is how the DSL produces an
 * instance.
 */
public fun InitialBranch(block: InitialBranch.Builder.() -> Unit): InitialBranch =
    InitialBranch.Builder().apply(block).build()
