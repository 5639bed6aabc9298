// Stand-in for the IDE host (JS debugger framework): a VM's scripts, by id.
package org.jetbrains.debugger

import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.values.FunctionValue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

abstract class ScriptManagerBaseEx<SCRIPT : ScriptBase> {
  protected val idToScript: ConcurrentMap<String, SCRIPT> = ConcurrentHashMap()

  abstract fun containsScript(script: Script): Boolean

  abstract fun getScript(function: FunctionValue): Promise<Script>

  abstract fun getScript(frame: CallFrame): Script?

  protected abstract fun loadScriptSource(script: SCRIPT): Promise<String>

  /** The text of a script, as the VM gives it. */
  fun getSource(script: SCRIPT): Promise<String> = loadScriptSource(script)

  fun findScriptById(id: String): SCRIPT? = idToScript[id]
}
