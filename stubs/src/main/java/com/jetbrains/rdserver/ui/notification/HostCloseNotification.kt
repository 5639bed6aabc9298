// Stand-in for the IDE host (remote development): tells the controlling client that the host closes, and why (no client connects here)
package com.jetbrains.rdserver.ui.notification

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.util.lifetime.Lifetime

/** [reason] is the protocol's termination reason enum (the part's UnattendedHostTerminationReason model). */
suspend fun notifyControllerAboutHostClose(session: ClientAppSession, lifetime: Lifetime, reason: Enum<*>) {
}
