// Stand-in for the IDE host (JS debugger framework): the common part of a VM.
package org.jetbrains.debugger

import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.resolvedPromise

abstract class VmBase(val debugListener: DebugEventListener) : Vm {
  override val breakpointManager: BreakpointManager = object : BreakpointManager {
    override val breakpoints: Iterable<Breakpoint> = emptyList()
    override val regExpBreakpointSupported: Boolean = false
    // Setting a breakpoint always throws in this stub, where the host's breakpoint managers set
    // one.
    override fun setBreakpoint(target: BreakpointTarget, line: Int, column: Int, url: com.intellij.util.Url?, condition: String?, ignoreCount: Int): Breakpoint =
      throw UnsupportedOperationException()
  }

  override fun setBreakOnException(catchMode: ExceptionCatchMode): Promise<*> = resolvedPromise(null)
}
