// Stand-in for the IDE host (JS debugger framework): a named value.
package org.jetbrains.debugger

import org.jetbrains.debugger.values.Value

interface Variable {
  val name: String
  val value: Value?
}
