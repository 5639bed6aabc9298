/*
 * Factory function named like the type: it applies the caller's block to a fresh Builder and
 * returns whatever that Builder's build produces.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

public fun CreateTaskRequestAdditionalReposInnerStartPoint(block: CreateTaskRequestAdditionalReposInnerStartPoint.Builder.() -> kotlin.Unit): CreateTaskRequestAdditionalReposInnerStartPoint {
    val builder = CreateTaskRequestAdditionalReposInnerStartPoint.Builder()
    builder.block()
    return builder.build()
}
