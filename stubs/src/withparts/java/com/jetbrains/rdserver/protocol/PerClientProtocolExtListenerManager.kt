// Stand-in for the IDE host: runs the registered protocol extension listeners for a client's sessions (none are registered here)
package com.jetbrains.rdserver.protocol

import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.lifetime.Lifetime

class PerClientProtocolExtListenerManager {
  fun projectSessionCreated(lifetime: Lifetime, session: ClientProjectSession, solution: Solution) {}
}
