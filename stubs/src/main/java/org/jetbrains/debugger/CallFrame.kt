// Stand-in for the IDE host (JS debugger framework): a stack frame of a suspended VM.
package org.jetbrains.debugger

interface CallFrame {
  val line: Int
}
