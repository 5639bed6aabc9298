// Stand-in for the IDE host (the graph library): builds the graph from the data model: a graph node per node, an edge per edge; the view gets each node's
// rendered component and a line per edge.
package com.intellij.openapi.graph.impl.builder;

import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.builder.GraphDataModel;
import com.intellij.openapi.graph.builder.GraphPresentationModel;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.graph.view.NodeRealizer;
import com.intellij.openapi.project.Project;

import javax.swing.*;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@SuppressWarnings({"unchecked", "rawtypes"})
public class GraphBuilderImpl<N, E> implements GraphBuilder<N, E> {
  private final Graph2D myGraph;
  private final Graph2DView myView;
  private final GraphDataModel myDataModel;
  private final GraphPresentationModel<N, E> myPresentationModel;
  private final Map<N, Node> myNodes = new LinkedHashMap<>();
  private final Map<Node, N> myNodeObjects = new HashMap<>();

  public GraphBuilderImpl(Project project, Graph2D graph, Graph2DView view, GraphDataModel dataModel, GraphPresentationModel<N, E> presentationModel) {
    myGraph = graph;
    myView = view;
    myDataModel = dataModel;
    myPresentationModel = presentationModel;
  }

  // Unlike the graph library, which lays out and draws nodes and edges on the view's canvas, this
  // stub stacks each node's renderer component and one text label per edge, such as "A -> B", in
  // the view's panel.
  public void initialize() {
    JComponent component = myView.getJComponent();
    for (Object nodeObject : myDataModel.getNodes()) {
      Node node = myGraph.createNode();
      myNodes.put((N)nodeObject, node);
      myNodeObjects.put(node, (N)nodeObject);
      NodeRealizer realizer = myPresentationModel.getNodeRealizer((N)nodeObject);
      realizer.setNode(node);
      component.add(realizer.getRenderer().getRendererComponent(myView, realizer, nodeObject, false));
    }
    for (Object edge : myDataModel.getEdges()) {
      Object source = myDataModel.getSourceNode(edge);
      Object target = myDataModel.getTargetNode(edge);
      myGraph.createEdge(myNodes.get(source), myNodes.get(target));
      component.add(new JLabel(myDataModel.getNodeName(source) + " -> " + myDataModel.getNodeName(target)));
    }
  }

  @Override public Graph2D getGraph() { return myGraph; }
  @Override public Graph2DView getView() { return myView; }
  @Override public GraphDataModel<N, E> getGraphDataModel() { return myDataModel; }
  @Override public N getNodeObject(Node node) { return myNodeObjects.get(node); }
  @Override public Node getNode(N nodeObject) { return myNodes.get(nodeObject); }
}
