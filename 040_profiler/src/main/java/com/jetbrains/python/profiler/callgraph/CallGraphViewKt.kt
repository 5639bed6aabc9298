/*
 * Builds a call-graph diagram for profiler statistics by creating an empty graph and view, pairing
 * them with a presentation model and a diagram model built from the same stats, and returning the
 * builder that ties them together.
 */
package com.jetbrains.python.profiler.callgraph

import com.intellij.diagram.DataProviderFactory
import com.intellij.openapi.graph.GraphManager
import com.intellij.openapi.project.Project
import com.intellij.util.ui.UIUtil
import com.jetbrains.python.profiler.ProfileStats

fun createCallGraphBuilder(project: Project, profilerStat: ProfileStats): CallGraphBuilder {
  val graph = GraphManager.getGraphManager().createGraph2D()
  val view = GraphManager.getGraphManager().createGraph2DView(graph)
  // The view background is painted with the current list background color.
  val renderer = GraphManager.getGraphManager().createDefaultBackgroundRenderer(view)
  renderer.color = UIUtil.getListBackground()
  view.backgroundRenderer = renderer

  val presentationModel = CallGraphPresentationModel(
      project, graph,
      profilerStat
  )
  val model = CallGraphDiagramModel(project, profilerStat)

  val builder = CallGraphBuilder(
      project, graph, view,
      model,
      presentationModel
  )

  // These providers are added only after the builder exists, since the builder is one of the
  // registered values; they attach the project and builder to the graph under these keys.
  graph.addDataProvider("PROJECT", DataProviderFactory.create(project))
  graph.addDataProvider("GRAPH_BUILDER", DataProviderFactory.create(builder))
  return builder
}
