/*
 * Applies the block to a new TaskSessionSpecLaunchConfig Builder and returns the result of its
 * build call.
 */
@file:JvmName("TaskSessionSpecLaunchConfigKt")

package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

fun TaskSessionSpecLaunchConfig(block: TaskSessionSpecLaunchConfig.Builder.() -> Unit): TaskSessionSpecLaunchConfig =
    TaskSessionSpecLaunchConfig.Builder().also(block).build()
