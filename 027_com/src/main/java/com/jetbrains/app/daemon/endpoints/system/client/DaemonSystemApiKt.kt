/*
 * Gives a DaemonClient a DaemonSystemApi that sends its requests through the client's
 * apiHttpClient.
 */
package com.jetbrains.app.daemon.endpoints.system.client

import com.jetbrains.daemon.client.DaemonClient

fun DaemonClient.daemonSystemApi(): DaemonSystemApi = DaemonSystemApiImpl(apiHttpClient)
