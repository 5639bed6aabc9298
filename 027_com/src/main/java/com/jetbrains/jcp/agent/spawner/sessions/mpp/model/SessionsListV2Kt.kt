@file:JvmName("SessionsListV2Kt")

package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

/**
 * Creates a new instance of [SessionsListV2].
 */
fun SessionsListV2(block: SessionsListV2.Builder.() -> Unit): SessionsListV2 {
  // Both builder properties must be set in the block, or build throws.
  return SessionsListV2.Builder().also(block).build()
}
