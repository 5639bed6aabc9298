/*
 * Runs the block on a new VcsSettings.Builder and returns its build() output, leaving unset fields
 * null.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

public fun VcsSettings(block: VcsSettings.Builder.() -> kotlin.Unit): VcsSettings {
  val builder = VcsSettings.Builder()
  builder.block()
  return builder.build()
}
