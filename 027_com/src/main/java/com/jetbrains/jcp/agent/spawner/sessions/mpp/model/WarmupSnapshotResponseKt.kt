/*
 * Lets callers set Builder fields inside a lambda, then returns the built response.
 */
@file:JvmName("WarmupSnapshotResponseKt")

package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

public fun WarmupSnapshotResponse(block: WarmupSnapshotResponse.Builder.() -> Unit): WarmupSnapshotResponse = WarmupSnapshotResponse.Builder().apply(block).build()
