@file:JvmName("DaemonSshWsApiKt")

package com.jetbrains.app.daemon.endpoints.ssh.client.ws

import com.jetbrains.daemon.client.DaemonClient

/** Obtain the SSH WebSocket API handle backed by [DaemonClient.apiHttpClient]; retries wait for reconnection. */
fun DaemonClient.daemonSshWsApi(): DaemonSshWsApi =
  DaemonSshWsApiImpl(httpClient = apiHttpClient, onRetry = { awaitConnected() })
