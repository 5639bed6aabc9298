/*
 * Builds a new DaemonRemDevApiImpl over a DaemonClient's apiHttpClient on each call.
 */
@file:JvmName("DaemonRemDevApiKt")

package com.jetbrains.app.daemon.endpoints.remDev.client

import com.jetbrains.daemon.client.DaemonClient

fun DaemonClient.daemonRemDevApi(): DaemonRemDevApi {
    return DaemonRemDevApiImpl(apiHttpClient)
}
