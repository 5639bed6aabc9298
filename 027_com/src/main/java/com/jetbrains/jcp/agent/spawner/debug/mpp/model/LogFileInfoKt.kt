/*
 * Runs the block on a fresh Builder, then builds a LogFileInfo from it.
 */
@file:JvmName("LogFileInfoKt")

package com.jetbrains.jcp.agent.spawner.debug.mpp.model

public fun LogFileInfo(block: LogFileInfo.Builder.() -> Unit): LogFileInfo =
    LogFileInfo.Builder().apply(block).build()
