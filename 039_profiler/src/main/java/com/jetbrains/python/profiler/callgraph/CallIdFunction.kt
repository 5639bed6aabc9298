/*
 * Wraps callId as a Guava Function that maps a call graph node to its identifying triple.
 */
package com.jetbrains.python.profiler.callgraph

import com.google.common.base.Function
import com.jetbrains.python.profiler.CallStat
import com.jetbrains.python.profiler.callId

object CallIdFunction : Function<CallGraphNode, Triple<String, String, Int>> {
  override fun apply(node: CallGraphNode): Triple<String, String, Int> {
    // Throws ClassCastException if the node's identifying element is not a CallStat.
    return callId(node.identifyingElement as CallStat)
  }
}
