/*
 * Wraps a FunctionStat diagram model and overrides only node listing, handing out a fresh
 * ArrayList so callers can add or remove entries without altering the wrapped model's collection.
 */
package com.jetbrains.python.profiler.callgraph

import com.intellij.diagram.DiagramDataModel
import com.intellij.diagram.DiagramDataModelWrapper
import com.intellij.diagram.DiagramNode
import com.jetbrains.python.profiler.FunctionStat

class MyDiagramDataModelWrapper(model: DiagramDataModel<FunctionStat>) : DiagramDataModelWrapper(model) {
    // Returns a copy of the wrapped model's nodes
    override fun getNodes(): Collection<DiagramNode<*>> {
        val nodes1 = model.nodes
        return ArrayList<DiagramNode<*>>(nodes1)
    }
}
