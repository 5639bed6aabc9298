/*
 * Builds the IJent status API from a DaemonClient, using its API HTTP client, with a retry hook
 * that suspends in awaitConnected.
 */
@file:JvmName("DaemonIjentWsApiKt")

package com.jetbrains.app.daemon.endpoints.ijent.client.ws

import com.jetbrains.daemon.client.DaemonClient

fun DaemonClient.daemonIjentWsApi(): DaemonIjentWsApi =
  DaemonIjentWsApiImpl(
    httpClient = apiHttpClient,
    onRetry = { awaitConnected() },
  )
