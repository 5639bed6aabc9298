/*
 * Creates a SessionsApi by running the caller's block on a Builder given the fixed
 * "/agent-spawner" gateway prefix and the append flag.
 */
@file:JvmName("SessionsApiKt")

package com.jetbrains.jcp.agent.spawner.sessions.mpp

fun SessionsApi(
    serverUrl: String,
    appendGatewayPrefix: Boolean = false,
    block: SessionsApi.Builder.() -> Unit
): SessionsApi = SessionsApi.Builder(serverUrl, "/agent-spawner", appendGatewayPrefix).apply(block).build()
