/*
 * Marks a connection as connected, reporting the version carried by the wrapped process info.
 */
package com.jetbrains.daemon.client.main

import com.jetbrains.daemon.client.DaemonConnectionState

public data class ConnectedDaemonProcess(
    public val info: DaemonProcessInfo,
) : DaemonConnectionState.Connected {
    public override val version: String get() = info.version
}
