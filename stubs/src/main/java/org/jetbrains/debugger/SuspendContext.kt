// Stand-in for the IDE host (JS debugger framework): a suspended VM's state.
package org.jetbrains.debugger

interface SuspendContext<CALL_FRAME : CallFrame> {
  val topFrame: CALL_FRAME?
}
