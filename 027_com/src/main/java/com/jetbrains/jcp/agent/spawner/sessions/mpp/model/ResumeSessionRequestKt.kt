/*
 * Gives a builder-style factory: the block sets Builder properties, then build copies them into a
 * new request.
 */
@file:JvmName("ResumeSessionRequestKt")

package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

public fun ResumeSessionRequest(block: ResumeSessionRequest.Builder.() -> Unit): ResumeSessionRequest =
    ResumeSessionRequest.Builder().apply(block).build()
