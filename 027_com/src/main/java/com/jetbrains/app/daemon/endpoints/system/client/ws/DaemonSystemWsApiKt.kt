/*
 * Builds the system WebSocket API on a DaemonClient's API HttpClient, with awaitConnected as the
 * retry hook.
 */
package com.jetbrains.app.daemon.endpoints.system.client.ws

import com.jetbrains.daemon.client.DaemonClient

public fun DaemonClient.daemonSystemWsApi(): DaemonSystemWsApi =
    DaemonSystemWsApiImpl(
        httpClient = apiHttpClient,
        onRetry = {
            awaitConnected()
        },
    )
