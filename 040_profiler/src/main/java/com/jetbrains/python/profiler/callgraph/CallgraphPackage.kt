/*
 * Wires up a call-graph builder for a profile from one Graph2D and its GraphManager view, whose
 * background uses the list background color. A presentation model and a diagram model are built
 * from the same ProfileStats, and all of these go to CallGraphBuilder.
 */
package com.jetbrains.python.profiler.callgraph

import com.intellij.diagram.DataProviderFactory
import com.intellij.diagram.DiagramBuilder
import com.intellij.diagram.DiagramDataKeys
import com.intellij.openapi.graph.GraphManager
import com.intellij.openapi.graph.view.Graph2D
import com.intellij.openapi.graph.view.Graph2DView
import com.intellij.openapi.project.Project
import com.intellij.util.ui.UIUtil
import com.jetbrains.python.profiler.ProfileStats

fun createCallGraphBuilder(project: Project, profilerStat: ProfileStats): CallGraphBuilder {
    val graph: Graph2D = GraphManager.getGraphManager().createGraph2D()
    val view: Graph2DView = GraphManager.getGraphManager().createGraph2DView(graph)

    val renderer = GraphManager.getGraphManager().createDefaultBackgroundRenderer(view )
    renderer.setColor(UIUtil.getListBackground())
    view.backgroundRenderer = renderer

    val presentationModel = CallGraphPresentationModel(project, graph, profilerStat)
    val model = CallGraphDiagramModel(project, profilerStat)

    val builder = CallGraphBuilder(project, graph, view, model, presentationModel)

    // Registers the project and the builder on the graph under DiagramDataKeys so code holding
    // only the graph can reach them; this must follow the builder's construction.
    graph.addDataProvider(DiagramDataKeys.GRAPH_PROJECT, DataProviderFactory.create(project))
    graph.addDataProvider<DiagramBuilder>(DiagramDataKeys.GRAPH_BUILDER, DataProviderFactory.create(builder))

    return builder
}
