/*
 * Factory named like the class: it runs the caller's block on a fresh Builder, then builds the
 * instance.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

/**
 * Start from a specific commit
 */
@Suppress("NAME_SHADOWING")
public fun CreateTaskRequestAdditionalReposInnerStartPointAnyOf1(block: CreateTaskRequestAdditionalReposInnerStartPointAnyOf1.Builder.() -> kotlin.Unit): CreateTaskRequestAdditionalReposInnerStartPointAnyOf1 {
    val builder = CreateTaskRequestAdditionalReposInnerStartPointAnyOf1.Builder()
    builder.block()
    // This build reads commitHash, so it throws if the block never assigned it.
    return builder.build()
}
