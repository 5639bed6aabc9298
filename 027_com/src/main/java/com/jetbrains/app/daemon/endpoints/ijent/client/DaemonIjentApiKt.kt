/*
 * Each call wraps the client's apiHttpClient in a new DaemonIjentApiImpl.
 */
@file:JvmName("DaemonIjentApiKt")

package com.jetbrains.app.daemon.endpoints.ijent.client

import com.jetbrains.daemon.client.DaemonClient

public fun DaemonClient.daemonIjentApi(): DaemonIjentApi {
  return DaemonIjentApiImpl(apiHttpClient)
}
