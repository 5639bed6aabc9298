/*
 * Wraps a call-graph diagram model as a graph builder over function-stat nodes and edges, then
 * links the presentation model back to the builder, initializes, and fits the view once.
 */
package com.jetbrains.python.profiler.callgraph

import com.intellij.diagram.DiagramEdge
import com.intellij.diagram.DiagramNode
import com.intellij.openapi.graph.builder.components.BasicGraphPresentationModel
import com.intellij.openapi.graph.impl.builder.GraphBuilderImpl
import com.intellij.openapi.graph.view.Graph2D
import com.intellij.openapi.graph.view.Graph2DView
import com.intellij.openapi.project.Project
import com.jetbrains.python.profiler.FunctionStat

class CallGraphBuilder(project: Project, graph: Graph2D,
                       view: Graph2DView, val dataModel: CallGraphDiagramModel,
                       presentationModel: CallGraphPresentationModel)
  : GraphBuilderImpl<DiagramNode<FunctionStat>, DiagramEdge<FunctionStat>>(
  project, graph, view, MyDiagramDataModelWrapper(dataModel),
  presentationModel) {

  init {
    (presentationModel as BasicGraphPresentationModel<*, *>).setGraphBuilder(this)
    initialize()
    // Fits content only now; later resizes keep the current zoom.
    getView().setFitContentOnResize(false)
    getView().fitContent()
  }


}
