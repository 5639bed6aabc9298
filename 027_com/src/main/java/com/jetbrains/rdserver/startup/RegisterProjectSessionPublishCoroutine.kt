/*
 * Tells the session listener that a project session is about to be initialized, passing it the
 * late project session lifetime definition and the session itself, through one suspend call.
 */
package com.jetbrains.rdserver.startup

import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.RemoteClientSessionListener
import com.jetbrains.rdserver.core.RemoteProjectSessionImpl

internal class RegisterProjectSessionPublishCoroutine(
  private val publisher: RemoteClientSessionListener,
  private val lateProjectSessionLifetime: LifetimeDefinition,
  private val projectSession: RemoteProjectSessionImpl,
) {
  suspend operator fun invoke() {
    publisher.beforeProjectSessionInitialized(lateProjectSessionLifetime, projectSession)
  }
}
