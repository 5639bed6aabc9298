/*
 * Builds an ErrorWithSessionId by running a configuration block on a fresh Builder.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

fun ErrorWithSessionId(block: ErrorWithSessionId.Builder.() -> Unit): ErrorWithSessionId {
  return ErrorWithSessionId.Builder().apply(block).build()
}
