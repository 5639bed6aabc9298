// Stand-in for the IDE host (JS debugger framework): what the debugger's views ask of a debug process.
package org.jetbrains.debugger

interface DebuggerViewSupport {
  val vm: Vm?
}
