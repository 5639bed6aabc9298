/*
 * Exposes the IntelliJ API on any DaemonClient; each call creates a new implementation over
 * apiHttpClient.
 */
package com.jetbrains.app.daemon.endpoints.intellij.client

import com.jetbrains.daemon.client.DaemonClient

public fun DaemonClient.daemonIntellijApi(): DaemonIntellijApi = DaemonIntellijApiImpl(apiHttpClient)
