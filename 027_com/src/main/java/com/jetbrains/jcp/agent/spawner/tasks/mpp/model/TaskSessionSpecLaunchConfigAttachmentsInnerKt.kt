/*
 * Runs the block on a fresh Builder, then builds; the block must set both name and content.
 */
@file:JvmName("TaskSessionSpecLaunchConfigAttachmentsInnerKt")

package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

fun TaskSessionSpecLaunchConfigAttachmentsInner(block: TaskSessionSpecLaunchConfigAttachmentsInner.Builder.() -> Unit): TaskSessionSpecLaunchConfigAttachmentsInner =
    TaskSessionSpecLaunchConfigAttachmentsInner.Builder().also(block).build()
