/*
 * Factory that runs the caller's block on a fresh Builder and returns the built options; any field
 * the block leaves unset stays null.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

/**
 * Builds [TaskSessionSpecLaunchConfigSessionConfigOptions]
 */
public inline fun TaskSessionSpecLaunchConfigSessionConfigOptions(block: TaskSessionSpecLaunchConfigSessionConfigOptions.Builder.() -> Unit): TaskSessionSpecLaunchConfigSessionConfigOptions {
  val builder = TaskSessionSpecLaunchConfigSessionConfigOptions.Builder()
  block(builder)
  return builder.build()
}
