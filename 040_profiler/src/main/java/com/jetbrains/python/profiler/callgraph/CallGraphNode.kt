/*
 * Wraps one FunctionStat as a call-graph diagram node bound to CallGraphDiagramProvider, using the
 * stat itself as the node's identifying element and its name as the tooltip.
 */
package com.jetbrains.python.profiler.callgraph

import com.intellij.diagram.DiagramNodeBase
import com.jetbrains.python.profiler.FunctionStat

class CallGraphNode constructor(val callStat: FunctionStat) :
    DiagramNodeBase<FunctionStat>(CallGraphDiagramProvider) {

  override fun getIdentifyingElement(): FunctionStat = callStat

  override fun getTooltip(): String = callStat.name

  override fun getIcon() = null

}
