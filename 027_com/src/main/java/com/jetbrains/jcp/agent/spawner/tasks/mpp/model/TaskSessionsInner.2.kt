package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

/**
 * build runs only after block returns, so every assignment made in block takes effect.
 */
fun TaskSessionsInner(block: TaskSessionsInner.Builder.() -> Unit): TaskSessionsInner {
    val builder = TaskSessionsInner.Builder()
    builder.block()
    return builder.build()
}
