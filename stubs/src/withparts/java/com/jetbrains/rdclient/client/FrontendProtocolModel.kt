// Stand-in for the IDE host: a split-mode frontend project session's protocol model (the backend's Solution; no backend connects here, so none has one)
package com.jetbrains.rdclient.client

import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.rd.ide.model.Solution

val ClientProjectSession.protocolModel: Solution
  get() = throw IllegalStateException("$this has no protocol model: no backend is connected to this frontend")

/** The same model, for the callers that ask for it by function. */
@JvmName("protocolModelOf")
fun getProtocolModel(session: ClientProjectSession): Solution = session.protocolModel
