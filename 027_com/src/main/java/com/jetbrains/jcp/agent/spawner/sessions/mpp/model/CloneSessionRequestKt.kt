/*
 * Creates a CloneSessionRequest by running the block on a new Builder and then building it.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

public fun CloneSessionRequest(block: CloneSessionRequest.Builder.() -> Unit): CloneSessionRequest =
    CloneSessionRequest.Builder().apply(block).build()
