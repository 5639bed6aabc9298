/*
 * Runs the caller's block once on a fresh Builder, then builds; the block must set prompt or build
 * throws.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

@OptIn(kotlin.contracts.ExperimentalContracts::class)
public inline fun LaunchRequestConfig(block: LaunchRequestConfig.Builder.() -> Unit): LaunchRequestConfig {
    kotlin.contracts.contract {
        callsInPlace(block, kotlin.contracts.InvocationKind.EXACTLY_ONCE)
    }
    return LaunchRequestConfig.Builder().apply(block).build()
}
