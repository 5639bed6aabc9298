package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

/**
 * Runs the block on a fresh Builder, then returns its built response.
 */
fun AddSessionAttachmentsResponse(block: AddSessionAttachmentsResponse.Builder.() -> Unit): AddSessionAttachmentsResponse =
    AddSessionAttachmentsResponse.Builder().apply(block).build()
