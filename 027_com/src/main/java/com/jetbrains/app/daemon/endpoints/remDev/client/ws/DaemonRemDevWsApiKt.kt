@file:JvmName("DaemonRemDevWsApiKt")

package com.jetbrains.app.daemon.endpoints.remDev.client.ws

import com.jetbrains.daemon.client.DaemonClient

/**
 * WebSocket endpoints for creating and managing remote development deployments.
 */
public fun DaemonClient.daemonRemDevWsApi(): DaemonRemDevWsApi {
  // Every socket call made through this API gets awaitConnected as its retry hook.
  return DaemonRemDevWsApiImpl(apiHttpClient) { awaitConnected() }
}
