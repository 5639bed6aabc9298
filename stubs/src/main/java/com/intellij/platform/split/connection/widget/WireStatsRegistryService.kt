// Stand-in for the IDE host's split-mode connection layer: the wire statistics widget's registry (keeps nothing)
package com.intellij.platform.split.connection.widget

import com.intellij.platform.split.connection.protocol.ICodeWithMeWire
import com.jetbrains.rd.util.lifetime.Lifetime

class WireStatsRegistryService {
  fun registerWire(lifetime: Lifetime, wire: ICodeWithMeWire) {}

  companion object {
    private val instance = WireStatsRegistryService()

    @JvmStatic
    fun getInstance(): WireStatsRegistryService = instance
  }
}
