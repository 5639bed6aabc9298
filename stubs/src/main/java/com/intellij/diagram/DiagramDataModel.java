// Stand-in for the IDE host (the diagrams plug-in): the nodes and edges of a diagram.
package com.intellij.diagram;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;

import java.util.Collection;

public abstract class DiagramDataModel<T> implements Disposable {
  private final Project myProject;
  private final DiagramProvider<T> myProvider;

  protected DiagramDataModel(Project project, DiagramProvider<T> provider) {
    myProject = project;
    myProvider = provider;
  }

  public Project getProject() { return myProject; }
  public DiagramProvider<T> getProvider() { return myProvider; }

  public abstract Collection<? extends DiagramNode<T>> getNodes();

  public abstract Collection<? extends DiagramEdge<T>> getEdges();

  public abstract String getNodeName(DiagramNode<T> node);

  protected abstract DiagramNode<T> addElement(T element);

  public abstract void refreshDataModel();

  public abstract ModificationTracker getModificationTracker();
}
