// Stand-in for the IDE host: the rd protocol of a remote client's session, the session's IProtocol service (no client connects to this host, so none has one).
package com.jetbrains.rdserver.core

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.framework.IProtocol

val ClientAppSession.protocol: IProtocol
  get() = getService(IProtocol::class.java) ?: throw IllegalStateException("$this has no rd protocol: no remote client connects to this host")

/** The same protocol, for the callers that ask for it by function. */
@JvmName("protocolOf")
fun getProtocol(session: ClientAppSession): IProtocol = session.protocol
