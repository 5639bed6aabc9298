/*
 * Applies the block to a new Builder and then builds, so the block must set clientInfo.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

public fun CreateDraftSessionRequestV2(block: CreateDraftSessionRequestV2.Builder.() -> Unit):
        CreateDraftSessionRequestV2 = CreateDraftSessionRequestV2.Builder().apply(block).build()
