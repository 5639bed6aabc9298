/*
 * Applies block to a fresh Builder then builds; block must assign subjects.
 */
@file:JvmName("TaskUserSharingKt")

package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

public fun TaskUserSharing(block: TaskUserSharing.Builder.() -> Unit): TaskUserSharing {
    val builder = TaskUserSharing.Builder()
    builder.block()
    return builder.build()
}
