// Stand-in for the IDE host (JS debugger framework): a variable in the debugger's views.
package org.jetbrains.debugger

import org.jetbrains.debugger.values.Value
import javax.swing.Icon

class VariableView {
  companion object {
    @JvmStatic
    fun getIcon(value: Value): Icon? = null
  }
}
