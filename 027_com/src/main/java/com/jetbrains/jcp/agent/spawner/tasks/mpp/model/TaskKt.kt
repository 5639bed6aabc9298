/*
 * Builds a Task by running the block on a fresh Builder.
 */
@file:JvmName("TaskKt")

package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

fun Task(block: Task.Builder.() -> Unit): Task {
    val builder = Task.Builder()
    builder.block()
    return builder.build()
}
