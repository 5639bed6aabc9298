/*
 * Gives callers a DSL entry point: block configures a fresh Builder, then build creates the
 * instance.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

public fun LaunchAgentRequestRepositoryV2(block: LaunchAgentRequestRepositoryV2.Builder.() -> Unit): LaunchAgentRequestRepositoryV2 = LaunchAgentRequestRepositoryV2.Builder().apply(block).build()
