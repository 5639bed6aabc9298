@file:JvmName("SessionsListKt")

package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

/**
 * Creates a new instance of [SessionsList].
 */
fun SessionsList(block: SessionsList.Builder.() -> Unit): SessionsList {
  // The block must set both sessions and pagination, or build throws
  // UninitializedPropertyAccessException.
  return SessionsList.Builder().also(block).build()
}
