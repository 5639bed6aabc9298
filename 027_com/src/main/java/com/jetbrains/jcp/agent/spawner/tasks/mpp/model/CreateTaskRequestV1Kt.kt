/*
 * Builds a request by running the block on a fresh Builder.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

fun CreateTaskRequestV1(block: CreateTaskRequestV1.Builder.() -> Unit):
    CreateTaskRequestV1 {
  return CreateTaskRequestV1.Builder().apply(block).build()
}
