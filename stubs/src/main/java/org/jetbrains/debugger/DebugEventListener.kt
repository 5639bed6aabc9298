// Stand-in for the IDE host (JS debugger framework): what hears a VM's events.
package org.jetbrains.debugger

interface DebugEventListener {
  fun scriptAdded(script: Script, sourceMapUrl: String?) {
  }
}
