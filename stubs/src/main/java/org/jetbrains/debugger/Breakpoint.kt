// Stand-in for the IDE host (JS debugger framework): a breakpoint set in a VM.
package org.jetbrains.debugger

interface Breakpoint {
  val target: BreakpointTarget
  val line: Int
  val column: Int
  var enabled: Boolean

  companion object {
    const val EMPTY_VALUE: Int = -1
  }
}
