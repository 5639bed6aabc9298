// Stand-in for the IDE host (JS debugger framework): a source position with a column.
package org.jetbrains.debugger

import com.intellij.xdebugger.XSourcePosition

interface SourceInfo : XSourcePosition {
  val column: Int
}
