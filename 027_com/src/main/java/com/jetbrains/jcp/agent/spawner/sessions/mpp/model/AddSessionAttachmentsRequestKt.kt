/*
 * Builds an AddSessionAttachmentsRequest by applying the caller's block to a fresh Builder, which
 * must set attachments.
 */
@file:JvmName("AddSessionAttachmentsRequestKt")

package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

fun AddSessionAttachmentsRequest(block: AddSessionAttachmentsRequest.Builder.() -> Unit): AddSessionAttachmentsRequest =
    AddSessionAttachmentsRequest.Builder().apply(block).build()
