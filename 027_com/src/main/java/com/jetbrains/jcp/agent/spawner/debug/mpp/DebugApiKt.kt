package com.jetbrains.jcp.agent.spawner.debug.mpp

/**
 * Creates a new instance of [DebugApi] with an API interface configuration
 * built by the corresponding [block] lambda.
 *
 * The main parameter to configure is [serverUrl] that denotes the Gateway server
 * base URI (all endpoint paths will be resolved relative to it). If [appendGatewayPrefix] is set to `true`,
 * the specified URL is appended with the default gateway-specific prefix.
 *
 * @see [com.jetbrains.jcp.agent.spawner.debug.mpp.DebugApi.Builder] for detailed description of API interface configuration.
 */
fun DebugApi(
    serverUrl: String,
    appendGatewayPrefix: Boolean = false,
    block: DebugApi.Builder.() -> Unit,
): DebugApi {
    // This literal must match ApiClients.gatewayPrefix. With the default appendGatewayPrefix of
    // false, serverUrl is used without it.
    return DebugApi.Builder(serverUrl, "/agent-spawner", appendGatewayPrefix).apply(block).build()
}
