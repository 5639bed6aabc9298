// Stand-in for the IDE host (JS debugger framework): what a VM breakpoint is set on.
package org.jetbrains.debugger

abstract class BreakpointTarget {
  class ScriptId(val script: Script) : BreakpointTarget() {
    override fun toString() = script.url.toExternalForm()
  }

  class ScriptName(private val name: String) : BreakpointTarget() {
    override fun toString() = name
  }
}

class ScriptRegExpBreakpointTarget(private val regExp: String, val language: String?) : BreakpointTarget() {
  override fun toString() = regExp
}
