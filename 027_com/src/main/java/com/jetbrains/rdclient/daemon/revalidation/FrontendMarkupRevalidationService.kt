/*
 * Keeps one revalidation tracker per markup contributor for a client session. Each tracker's map
 * entry lasts as long as the lifetime given when it was registered.
 */
package com.jetbrains.rdclient.daemon.revalidation

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientSession
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.daemon.FrontendMarkupContributor

import org.jetbrains.annotations.TestOnly

class FrontendMarkupRevalidationService(private val session: ClientAppSession) : LifetimedService() {
  private val trackers = HashMap<FrontendMarkupContributor, FrontendMarkupRevalidationTracker>()
  
  fun register(lifetime: Lifetime, contributor: FrontendMarkupContributor) {
    // When create returns null, nothing is stored and no termination handler is added. Registering
    // the same contributor again replaces its tracker, and the termination of either lifetime
    // removes whichever tracker is stored at that point.
    trackers[contributor] = FrontendMarkupRevalidationTracker.create(lifetime, session, contributor) ?: return
    lifetime.onTermination {
      trackers.remove(contributor)
    }
  }
  
  @TestOnly
  fun tracker(contributor: FrontendMarkupContributor): FrontendMarkupRevalidationTracker? {
    return trackers[contributor]
  }

  companion object {
    /**
     * Casting the session to ClientSession throws ClassCastException for any other session type.
     * If the service is missing, IllegalStateException is thrown.
     */
    fun getInstance(session: ClientAppSession): FrontendMarkupRevalidationService {
      return (session as ClientSession).getService(FrontendMarkupRevalidationService::class.java)
             ?: throw IllegalStateException("Can't find service for $session")
    }
  }
}
