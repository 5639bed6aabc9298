// Stand-in for the IDE host: the application's client sessions (no remote client connects to this host, so there are none)
package com.intellij.openapi.client

import com.intellij.openapi.application.Application

object ClientSessionsUtil {
  suspend fun forEachSessionSuspending(application: Application, kind: ClientKind, action: suspend (ClientAppSession) -> Unit) {
  }
}
