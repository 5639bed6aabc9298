/*
 * Builds a RenameSessionRequest by applying a configuration block to a fresh Builder.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

fun RenameSessionRequest(block: RenameSessionRequest.Builder.() -> Unit): RenameSessionRequest = RenameSessionRequest.Builder().apply(block).build()
