/*
 * Applies the block to a new Builder and then builds, so the block must set repositoryUrl and
 * clientInfo.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

public fun CreateDraftSessionRequest(block: CreateDraftSessionRequest.Builder.() -> Unit): CreateDraftSessionRequest =
    CreateDraftSessionRequest.Builder().apply(block).build()
