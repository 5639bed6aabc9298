/*
 * Defines a directed edge between two call graph nodes that carry FunctionStat elements, drawn
 * with a relationship labelled "GENERALIZATION".
 */
package com.jetbrains.python.profiler.callgraph

import com.intellij.diagram.DiagramEdgeBase
import com.intellij.diagram.DiagramRelationshipInfo
import com.intellij.diagram.DiagramRelationshipInfoAdapter
import com.jetbrains.python.profiler.FunctionStat
import java.awt.Shape

class CallGraphEdge(source: CallGraphNode, target: CallGraphNode) : DiagramEdgeBase<FunctionStat>(source, target,
    object : DiagramRelationshipInfoAdapter("GENERALIZATION") {
        /**
         * The delta arrowhead is placed at the start end, which is the source node.
         */
        override fun getStartArrow(): Shape? {
            return DiagramRelationshipInfo.DELTA
        }
    })
