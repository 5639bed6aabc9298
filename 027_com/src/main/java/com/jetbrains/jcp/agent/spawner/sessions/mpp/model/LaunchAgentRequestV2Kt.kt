/*
 * Applies block to a new LaunchAgentRequestV2.Builder and returns the result of its build call.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

public fun LaunchAgentRequestV2(block: LaunchAgentRequestV2.Builder.() -> Unit): LaunchAgentRequestV2 = LaunchAgentRequestV2.Builder().apply(block).build()
