package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

/**
 * Runs block on a fresh Builder and returns what build() produces.
 */
fun LaunchAgentRequest(block: LaunchAgentRequest.Builder.() -> Unit): LaunchAgentRequest = LaunchAgentRequest.Builder().apply(block).build()
