/*
 * Runs the block on a fresh Builder and returns its build; any field the block leaves unset stays
 * null.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

fun CreateTaskRequestAdditionalReposInnerVcsSettings(block: CreateTaskRequestAdditionalReposInnerVcsSettings.Builder.() -> kotlin.Unit): CreateTaskRequestAdditionalReposInnerVcsSettings {
    val builder = CreateTaskRequestAdditionalReposInnerVcsSettings.Builder()
    block(builder)
    return builder.build()
}
