package org.jetbrains.plugins.notebooks.jupyter.variables.inline

import com.intellij.xdebugger.frame.XValueChildrenList
import com.jetbrains.python.codeInsight.controlflow.ScopeOwner
import com.jetbrains.python.debugger.PyDebugValue

/**
 * Data storage of all relevant variables in the current frame
 */
class JupyterFrameValues(val scopeOwner: ScopeOwner?) {

  /**
   * Insertion order is kept. update only adds or replaces entries, so a name missing from a later
   * update keeps its earlier value.
   */
  private val data: MutableMap<String, PyDebugValue> = LinkedHashMap()

  @Synchronized
  fun update(frameVars: XValueChildrenList) {
    for (i in 0 until frameVars.size()) {
      val name = frameVars.getName(i)
      val value = frameVars.getValue(i)

      if (value is PyDebugValue && !isIgnoredType(value))
        data[name] = value
    }
  }

  private fun isIgnoredType(value: PyDebugValue): Boolean {
    // A value without a type is always ignored.
    val type = value.type ?: return true
    if (IGNORED_TYPES.contains(type))
      return true

    if (IGNORED_TYPES_CONTAIN.any { type.contains(it) })
      return true

    return false
  }

  @Synchronized
  fun getValue(name: String): PyDebugValue? {
    return data[name]
  }
}

/** Types whose values are not shown inline: modules, functions, methods and classes. */
private val IGNORED_TYPES = setOf("module", "function", "builtin_function_or_method", "method", "type")

/** Parts of type names whose values are not shown inline: the shell's own helpers. */
private val IGNORED_TYPES_CONTAIN = listOf("Autocall", "ipykernel")
