// Stand-in for the IDE host: told when a remote client's application and project sessions are set up (no client connects here).
package com.jetbrains.rdserver.core

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.util.messages.Topic
import com.jetbrains.rd.util.lifetime.Lifetime

interface RemoteClientSessionListener {
  fun beforeAppSessionInitialized(lifetime: Lifetime, session: ClientAppSession) {}

  fun appSessionInitialized(lifetime: Lifetime, session: ClientAppSession) {}

  fun beforeProjectSessionInitialized(lifetime: Lifetime, session: ClientProjectSession) {}

  fun projectSessionInitialized(lifetime: Lifetime, session: ClientProjectSession) {}

  fun projectSessionInitialized(session: ClientProjectSession) {}

  fun beforeProjectSessionDestroyed(session: ClientProjectSession) {}

  companion object {
    @JvmField
    val TOPIC: Topic<RemoteClientSessionListener> = Topic.create("RemoteClientSessionListener", RemoteClientSessionListener::class.java)
  }
}
