// Stand-in for the IDE host's split-mode connection layer: the wires kept per client (a suspended one waits for its client to come back)
package com.intellij.platform.split.connection.protocol.wire.storage

import com.intellij.codeWithMe.ClientId
import com.intellij.platform.split.connection.protocol.wire.WireInfo
import com.jetbrains.rd.util.lifetime.Lifetime
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap

class WireStorageEntry(val wireInfo: WireInfo) {
  @Volatile
  var suspended: Boolean = false
}

class WireStorage(val lifetime: Lifetime, val isHost: Boolean, val scheduleExpirationCheck: Boolean, val wireLifetimeTimeout: Duration) {
  private val entries = ConcurrentHashMap<ClientId, WireStorageEntry>()

  init {
    lifetime.onTermination { entries.values.forEach { it.wireInfo.lifetimeDefinition.terminate() }; entries.clear() }
  }

  fun containsWire(clientId: ClientId): Boolean = entries.containsKey(clientId)

  fun addWire(clientId: ClientId, entry: WireStorageEntry) {
    entries[clientId] = entry
  }

  fun getWireOrNull(clientId: ClientId): WireStorageEntry? = entries[clientId]

  fun suspendWire(clientId: ClientId) {
    entries[clientId]?.suspended = true
  }

  fun resetWireSuspend(clientId: ClientId) {
    entries[clientId]?.suspended = false
  }
}
