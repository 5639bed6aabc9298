/*
 * Builds a TasksApi by running the block on its Builder. The gateway prefix is written out
 * literally and matches ApiClients.gatewayPrefix.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp

public fun TasksApi(
    serverUrl: String,
    appendGatewayPrefix: Boolean = false,
    block: TasksApi.Builder.() -> Unit,
): TasksApi {
    val builder = TasksApi.Builder(serverUrl, "/agent-spawner", appendGatewayPrefix)

    block(builder)

    return builder.build()
}
