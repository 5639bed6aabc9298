package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

/**
 * Each call applies block to a fresh Builder before building.
 */
public fun TaskSessionSpec(block: TaskSessionSpec.Builder.() -> Unit): TaskSessionSpec {
  val builder = TaskSessionSpec.Builder()
  builder.block()
  return builder.build()
}
