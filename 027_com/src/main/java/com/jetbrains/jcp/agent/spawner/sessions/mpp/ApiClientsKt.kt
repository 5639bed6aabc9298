@file:JvmName("ApiClientsKt")

package com.jetbrains.jcp.agent.spawner.sessions.mpp

/**
 * Creates a fully configured client for the agent spawner sessions API.
 *
 * @param serverUrl The base URL for the API server
 * @param appendGatewayPrefix Whether to append the gateway prefix to the URL
 * @param block Configuration block for setting up credentials and HTTP engine
 * @return Configured client instance ready for API calls
 */
fun ApiClients(
    serverUrl: String,
    appendGatewayPrefix: Boolean = false,
    block: ApiClients.Builder.() -> Unit
): ApiClients = ApiClients.Builder(serverUrl, "/agent-spawner", appendGatewayPrefix).apply(block).build()
