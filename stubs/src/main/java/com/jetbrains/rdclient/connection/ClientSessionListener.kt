// Stand-in for the IDE host: told when a frontend's session with its backend is set up (no backend connects here)
package com.jetbrains.rdclient.connection

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.util.messages.Topic
import com.jetbrains.rd.util.lifetime.Lifetime

interface ClientSessionListener {
  fun projectSessionInitialized(lifetime: Lifetime, session: ClientProjectSession) {}

  companion object {
    @JvmField
    val TOPIC: Topic<ClientSessionListener> = Topic.create("ClientSessionListener", ClientSessionListener::class.java)
  }
}
