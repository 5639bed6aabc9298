/*
 * Tests whether a daemon connection state is the Connected variant.
 */
package com.jetbrains.daemon.client.main.impl

import com.jetbrains.daemon.client.DaemonConnectionState

private fun DaemonConnectionState.isConnected(): Boolean = this is DaemonConnectionState.Connected
