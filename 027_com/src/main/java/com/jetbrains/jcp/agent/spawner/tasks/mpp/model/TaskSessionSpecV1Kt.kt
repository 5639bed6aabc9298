/*
 * Factory that runs the caller's block on a fresh TaskSessionSpecV1.Builder and returns the result
 * of its build.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

/**
 * Builds [TaskSessionSpecV1]
 */
public fun TaskSessionSpecV1(block: TaskSessionSpecV1.Builder.() -> Unit): TaskSessionSpecV1 {
  val builder = TaskSessionSpecV1.Builder()
  block(builder)
  return builder.build()
}
