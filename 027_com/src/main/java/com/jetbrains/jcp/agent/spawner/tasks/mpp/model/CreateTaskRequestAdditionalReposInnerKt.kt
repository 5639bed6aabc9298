/*
 * Factory that gives the block an empty Builder and then builds. repositoryUrl and startPoint must
 * be set in the block, or build throws.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

public fun CreateTaskRequestAdditionalReposInner(
    block: CreateTaskRequestAdditionalReposInner.Builder.() -> Unit,
): CreateTaskRequestAdditionalReposInner {
    val builder = CreateTaskRequestAdditionalReposInner.Builder()

    block(builder)

    return builder.build()
}
