/*
 * Lets a SessionHistorySlice be built with a block that sets messages and pagination on a new
 * Builder; a field left unset makes build throw.
 */
@file:JvmName("SessionHistorySliceKt")

package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

public fun SessionHistorySlice(block: (SessionHistorySlice.Builder) -> Unit): SessionHistorySlice {
    val builder: SessionHistorySlice.Builder = SessionHistorySlice.Builder()
    block.invoke(builder)
    return builder.build()
}
