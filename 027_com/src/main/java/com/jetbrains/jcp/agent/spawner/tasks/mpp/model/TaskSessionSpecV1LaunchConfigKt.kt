/*
 * Exposes a builder-style factory: the block runs on a fresh Builder and must set prompt before
 * the config is built.
 */
@file:JvmName("TaskSessionSpecV1LaunchConfigKt")

package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

fun TaskSessionSpecV1LaunchConfig(block: TaskSessionSpecV1LaunchConfig.Builder.() -> Unit): TaskSessionSpecV1LaunchConfig {
    val builder = TaskSessionSpecV1LaunchConfig.Builder()
    builder.block()
    return builder.build()
}
