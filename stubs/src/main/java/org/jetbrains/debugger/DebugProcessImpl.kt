// Stand-in for the IDE host (JS debugger framework): a debug process of a VM connection.
package org.jetbrains.debugger

import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession

abstract class DebugProcessImpl<C>(session: XDebugSession, val connection: C) : XDebugProcess(session) {
  open val vm: Vm?
    get() = null
}
