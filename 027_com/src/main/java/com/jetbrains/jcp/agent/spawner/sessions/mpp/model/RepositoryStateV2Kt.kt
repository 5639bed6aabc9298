/*
 * Creates a RepositoryStateV2 by applying the block to a new Builder, then calling build().
 */
@file:JvmName("RepositoryStateV2Kt")

package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

// DSL-style factory function
fun RepositoryStateV2(block: RepositoryStateV2.Builder.() -> Unit): RepositoryStateV2 {
    return RepositoryStateV2.Builder().apply(block).build()
}
