/*
 * Builds a SessionHistoryMessage in builder style: the block sets fields on a fresh Builder, and
 * build throws if either field was left unset.
 */
@file:JvmName("SessionHistoryMessageKt")

package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

public fun SessionHistoryMessage(block: (SessionHistoryMessage.Builder) -> Unit): SessionHistoryMessage {
    val builder: SessionHistoryMessage.Builder = SessionHistoryMessage.Builder()
    block.invoke(builder)
    return builder.build()
}
