/*
 * Builds a PromptAttachment by running the block on a fresh Builder, then calling build.
 */
@file:JvmName("PromptAttachmentKt")

package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

fun PromptAttachment(block: PromptAttachment.Builder.() -> kotlin.Unit): PromptAttachment =
        PromptAttachment.Builder().apply(block).build()
