// Stand-in for the IDE host (JS debugger framework): a JavaScript VM under debug.
package org.jetbrains.debugger

import org.jetbrains.concurrency.Promise

interface Vm {
  val attachStateManager: AttachStateManager

  val breakpointManager: BreakpointManager

  fun setBreakOnException(catchMode: ExceptionCatchMode): Promise<*>
}

interface AttachStateManager {
  val isAttached: Boolean
}
