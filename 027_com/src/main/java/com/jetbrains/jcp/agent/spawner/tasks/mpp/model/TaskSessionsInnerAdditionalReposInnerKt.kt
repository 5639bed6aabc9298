@file:JvmName("TaskSessionsInnerAdditionalReposInnerKt")

package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

/**
 * Create [TaskSessionsInnerAdditionalReposInner] instance using a builder
 *
 * @return [TaskSessionsInnerAdditionalReposInner]
 */
fun TaskSessionsInnerAdditionalReposInner(block: TaskSessionsInnerAdditionalReposInner.Builder.() -> Unit): TaskSessionsInnerAdditionalReposInner =
    TaskSessionsInnerAdditionalReposInner.Builder().apply(block).build()
