/*
 * Runs the caller's block on a fresh Builder, then builds the request.
 */
@file:JvmName("WarmupSnapshotRequestKt")

package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

public fun WarmupSnapshotRequest(block: WarmupSnapshotRequest.Builder.() -> Unit):
    WarmupSnapshotRequest {
    return WarmupSnapshotRequest.Builder().apply(block).build()
}
