// Stand-in for the IDE host (split mode): which protocol entities may pump messages under a modal dialog (modality is not tracked here).
package com.jetbrains.rd.protocol

import com.jetbrains.rd.framework.base.IRdBindable
import com.jetbrains.rd.util.lifetime.Lifetime

class PermittedModalityProtocolEntities {
  @Suppress("UNUSED_PARAMETER")
  fun allowAnyModalityPumpingUnder(lifetime: Lifetime, entity: IRdBindable) {}

  companion object {
    private val instance = PermittedModalityProtocolEntities()

    @JvmStatic
    fun getInstance(): PermittedModalityProtocolEntities = instance
  }
}
