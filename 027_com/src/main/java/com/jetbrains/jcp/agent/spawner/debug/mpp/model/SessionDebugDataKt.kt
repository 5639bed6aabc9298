/*
 * Builds a SessionDebugData by running the block on a fresh Builder and then calling build().
 */
@file:JvmName("SessionDebugDataKt")

package com.jetbrains.jcp.agent.spawner.debug.mpp.model

public fun SessionDebugData(block: SessionDebugData.Builder.() -> Unit): SessionDebugData = SessionDebugData.Builder().apply(block).build()
