/*
 * Turns profiler statistics into a call-graph diagram model. The constructor picks the heaviest
 * functions as nodes and links each caller to its callee when both are kept. The diagram framework
 * then reads these fixed sets through getNodes and getEdges, and nothing is added or rebuilt
 * later.
 */
package com.jetbrains.python.profiler.callgraph

import com.google.common.collect.Maps
import com.intellij.diagram.DiagramDataModel
import com.intellij.diagram.DiagramEdge
import com.intellij.diagram.DiagramNode
import com.intellij.diagram.DiagramProvider
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.util.containers.HashSet
import com.jetbrains.python.profiler.CallStat
import com.jetbrains.python.profiler.FunctionStat
import com.jetbrains.python.profiler.ProfileStats
import com.jetbrains.python.profiler.callId

class CallGraphDiagramModel(project: Project, val profileStats: ProfileStats) : DiagramDataModel<FunctionStat>(project, CallGraphDiagramProvider as
DiagramProvider<FunctionStat>) {
  private val nodeSet = HashSet<CallGraphNode>()
  private val edgeSet = HashSet<CallGraphEdge>()

  val callNodes: HashSet<CallGraphNode> get() = nodeSet
  val callEdges: HashSet<CallGraphEdge> get() = edgeSet

  init {
    // Only the 50 functions with the largest share of the total time become nodes
    val sortedList: MutableList<FunctionStat> = profileStats.functionStats.toMutableList()
    // Negating the ratio sorts from highest to lowest, so a function with 30 of 100 ms (-0.3)
    // comes before one with 10 of 100 ms (-0.1).
    sortedList.sortBy { -it.totalTimeMs.toDouble() / it.baseTotalTime }
    for (call in sortedList.take(50)) {
      nodeSet.add(CallGraphNode(call))
    }
    // uniqueIndex throws if two nodes give the same callId, so each kept function must map to one
    // key.
    val idToNodes = Maps.uniqueIndex<Triple<String, String, Int>, CallGraphNode>(nodeSet) { callId(it!!.identifyingElement as CallStat) }!!
    for (call in profileStats.functionStats) {
      for (caller in call.callers) {
        val source = idToNodes[callId(caller)]
        val target = idToNodes[callId(call)]
        // An edge is added only when both caller and callee are among the kept nodes, so calls
        // that touch dropped functions are not shown.
        if (source != null && target != null) edgeSet.add(CallGraphEdge(source, target))
      }
    }
  }

  override fun getEdges(): Collection<DiagramEdge<FunctionStat>> = edgeSet

  override fun getNodes(): Collection<DiagramNode<FunctionStat>> = nodeSet

  /**
   * The node set is fixed at construction, so adding elements is rejected.
   */
  public override fun addElement(element: FunctionStat?): DiagramNode<FunctionStat>? {
    throw UnsupportedOperationException()
  }

  override fun refreshDataModel() {

  }

  override fun getModificationTracker(): PsiModificationTracker {
    return PsiManager.getInstance(project).modificationTracker
  }

  override fun getNodeName(n: DiagramNode<FunctionStat>?): String {
    // The cast holds for every node this model creates, since nodeSet only holds CallGraphNode
    // instances.
    return (n as CallGraphNode).callStat.name
  }

  override fun dispose() {

  }
}
