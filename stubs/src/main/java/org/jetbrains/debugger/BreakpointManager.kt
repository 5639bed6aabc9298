// Stand-in for the IDE host (JS debugger framework): a VM's breakpoints.
package org.jetbrains.debugger

interface BreakpointManager {
  val breakpoints: Iterable<Breakpoint>

  val regExpBreakpointSupported: Boolean

  fun setBreakpoint(target: BreakpointTarget, line: Int, column: Int = Breakpoint.EMPTY_VALUE, url: com.intellij.util.Url? = null, condition: String? = null, ignoreCount: Int = 0): Breakpoint
}
