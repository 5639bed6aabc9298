@file:JvmName("SessionV2Kt")

package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

/**
 * Creates a new instance of [SessionV2].
 */
fun SessionV2(block: SessionV2.Builder.() -> Unit): SessionV2 {
  // also returns the builder itself once the block has filled it in.
  return SessionV2.Builder().also(block).build()
}
