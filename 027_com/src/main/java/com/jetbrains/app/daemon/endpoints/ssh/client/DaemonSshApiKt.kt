@file:JvmName("DaemonSshApiKt")

package com.jetbrains.app.daemon.endpoints.ssh.client

import com.jetbrains.daemon.client.DaemonClient

/** Obtain the SSH API handle backed by [DaemonClient.apiHttpClient]. */
fun DaemonClient.daemonSshApi(): DaemonSshApi = DaemonSshApiImpl(apiHttpClient)
