/*
 * Applies the block to a new CreateTaskRequest.Builder and returns what its build produces.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

fun CreateTaskRequest(block: CreateTaskRequest.Builder.() -> kotlin.Unit): CreateTaskRequest {
    val builder = CreateTaskRequest.Builder()
    block(builder)
    return builder.build()
}
