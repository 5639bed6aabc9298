/*
 * Builds ApiClients by running the block on a Builder with the "/agent-spawner" gateway prefix.
 */
package com.jetbrains.jcp.agent.spawner.debug.mpp

fun ApiClients(
    serverUrl: String,
    appendGatewayPrefix: Boolean = false,
    block: ApiClients.Builder.() -> Unit
): ApiClients {
    return ApiClients.Builder(serverUrl, "/agent-spawner", appendGatewayPrefix).apply(block).build()
}
