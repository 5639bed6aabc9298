// Stand-in for the IDE host: the protocol's dispatcher, with one background scheduler that runs handlers off the firing thread in order
package com.jetbrains.rd.platform.protocol

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.threading.IScheduler
import com.jetbrains.rd.util.threading.SingleThreadScheduler

class RdDispatcher internal constructor(val scheduler: IScheduler) {
  val backgroundScheduler: IScheduler get() = background

  /** Lets the protocol's entities be touched off its thread while [lifetime] lives (not checked here). */
  fun allowBackgroundThreadAndSuppressPumping(lifetime: Lifetime) {}

  private companion object {
    val background = SingleThreadScheduler(Lifetime.Eternal, "rd background scheduler")
  }
}

val IScheduler.asRdDispatcher: RdDispatcher get() = RdDispatcher(this)
