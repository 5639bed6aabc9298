// Stand-in for the IDE host (the diagrams plug-in): a kind of diagram: its element manager, resolver, extras and data model.
package com.intellij.diagram;

import com.intellij.diagram.extras.DiagramExtras;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class DiagramProvider<T> {
  public abstract String getID();

  public abstract DiagramElementManager<T> getElementManager();

  public abstract DiagramVfsResolver<T> getVfsResolver();

  public abstract String getPresentableName();

  public abstract DiagramDataModel<T> createDataModel(Project project, T element, VirtualFile file, DiagramPresentationModel presentationModel);

  public DiagramNodeContentManager getNodeContentManager() {
    return DiagramNodeContentManager.NO_CATEGORIES;
  }

  public DiagramExtras<T> getExtras() {
    return new DiagramExtras<>();
  }
}
