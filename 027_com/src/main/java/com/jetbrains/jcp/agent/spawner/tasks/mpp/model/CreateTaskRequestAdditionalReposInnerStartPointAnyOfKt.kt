/*
 * Factory named like the class: it applies the caller's block to a new Builder and returns the
 * built instance.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

/**
 * Start from a specific branch
 */
@Suppress("NAME_SHADOWING")
public fun CreateTaskRequestAdditionalReposInnerStartPointAnyOf(block: CreateTaskRequestAdditionalReposInnerStartPointAnyOf.Builder.() -> kotlin.Unit): CreateTaskRequestAdditionalReposInnerStartPointAnyOf {
    val builder = CreateTaskRequestAdditionalReposInnerStartPointAnyOf.Builder()
    builder.block()
    // This build reads branch, so it throws if the block left it unset.
    return builder.build()
}
