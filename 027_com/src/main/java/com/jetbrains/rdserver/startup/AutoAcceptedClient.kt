package com.jetbrains.rdserver.startup

import com.jetbrains.rd.util.lifetime.Lifetime

/**
 * A client that the host lets back in without asking while the wire it was accepted on lives.
 */
class AutoAcceptedClient(private val wireLifetime: Lifetime) {
  fun autoConnect(): Boolean = wireLifetime.isAlive
}
