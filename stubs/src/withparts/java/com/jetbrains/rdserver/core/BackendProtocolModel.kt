// Stand-in for the IDE host: a remote client's project session's protocol model (its Solution, which the session holds as a service; no remote client connects to this host, so none has one)
package com.jetbrains.rdserver.core

import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.rd.ide.model.Solution

val ClientProjectSession.protocolModel: Solution
  get() = getService(Solution::class.java) ?: throw IllegalStateException("$this has no protocol model: no remote client connects to this host")

/** The same model, for the callers that ask for it by function. */
@JvmName("protocolModelOf")
fun getProtocolModel(session: ClientProjectSession): Solution = session.protocolModel

/** The same model, for the callers that ask the session for it by function. */
@JvmName("protocolModelOfSession")
fun ClientProjectSession.getProtocolModel(): Solution = protocolModel
