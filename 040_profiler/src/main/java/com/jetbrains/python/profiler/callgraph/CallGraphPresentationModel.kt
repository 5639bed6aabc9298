/*
 * Supplies how the profiler call graph is presented, node by node. Every node is drawn by a
 * renderer built from the project and the graph builder, and its tooltip shows its function's
 * file. Its menu offers a source-navigation action that also receives the profile stats.
 */
package com.jetbrains.python.profiler.callgraph

import com.intellij.diagram.DiagramEdge
import com.intellij.diagram.DiagramNode
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.graph.base.Graph
import com.intellij.openapi.graph.builder.components.BasicGraphPresentationModel
import com.intellij.openapi.graph.builder.util.GraphViewUtil
import com.intellij.openapi.graph.view.NodeRealizer
import com.intellij.openapi.project.Project
import com.jetbrains.python.profiler.FunctionStat
import com.jetbrains.python.profiler.ProfileStats

class CallGraphPresentationModel(val project: Project,
                                 graph: Graph,
                                 val profileStats: ProfileStats) :
        BasicGraphPresentationModel<DiagramNode<FunctionStat>, DiagramEdge<FunctionStat>>(graph) {

    /**
     * Reads the renderer getter, so a new renderer is built on each call.
     */
    override fun getNodeRealizer(node: DiagramNode<FunctionStat>?): NodeRealizer = GraphViewUtil.createNodeRealizer(
            "CallGraphRenderer", renderer)

    /**
     * A null node, or one without an identifying element, gives a null tooltip.
     */
    override fun getNodeTooltip(n: DiagramNode<FunctionStat>?) = n?.identifyingElement?.file

    /**
     * A null node gets an empty group rather than null.
     */
    override fun getNodeActionGroup(n: DiagramNode<FunctionStat>?): DefaultActionGroup? = DefaultActionGroup().apply {
        if (n != null) add(NavigateFromNodeToSourceAction(project, n.identifyingElement, profileStats))
    }

    /**
     * Built afresh on every access; throws ClassCastException unless graphBuilder is a
     * CallGraphBuilder.
     */
    val renderer: CallGraphNodeRenderer get() = CallGraphNodeRenderer(project, graphBuilder as CallGraphBuilder)
}
