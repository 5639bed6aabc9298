/*
 * Groups debugger values by document line, pairing each value with its offset in a per-line set;
 * put and get lock on the mapper instance.
 */
package org.jetbrains.plugins.notebooks.jupyter.variables.inline

import com.jetbrains.python.debugger.PyDebugValue

class JupyterLineToValueMapper {
  private val data: MutableMap<Int, MutableSet<OffsetValuePair>> = mutableMapOf()

  @Synchronized
  operator fun get(line: Int): List<PyDebugValue>? {
    // Returns null for a line that was never put.
    return data[line]
      ?.map { it.debugValue }
  }

  @Synchronized
  fun put(line: Int, offset: Int, node: PyDebugValue) {
    data.computeIfAbsent(line) { mutableSetOf() }.add(OffsetValuePair(offset, node))
  }

  fun isEmpty(): Boolean {
    return data.isEmpty()
  }
}
