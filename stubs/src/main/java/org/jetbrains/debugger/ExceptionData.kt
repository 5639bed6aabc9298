// Stand-in for the IDE host (JS debugger framework): an exception a VM stopped on.
package org.jetbrains.debugger

import com.intellij.util.ThreeState
import org.jetbrains.debugger.values.Value

interface ExceptionData {
  val exceptionValue: Value
  val isUncaught: ThreeState
}
