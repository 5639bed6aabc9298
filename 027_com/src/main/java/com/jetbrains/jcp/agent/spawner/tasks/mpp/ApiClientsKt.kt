/*
 * Top-level factory that works like the companion's build: it seeds a Builder with
 * ApiClients.gatewayPrefix, applies the block, then builds. appendGatewayPrefix defaults to false.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp

public fun ApiClients(
    serverUrl: String,
    appendGatewayPrefix: Boolean = false,
    block: ApiClients.Builder.() -> Unit,
): ApiClients {
    val builder = ApiClients.Builder(
        serverUrl = serverUrl,
        gatewayPrefix = ApiClients.gatewayPrefix,
        appendGatewayPrefix = appendGatewayPrefix,
    )

    block(builder)

    return builder.build()
}
