// Stand-in for the IDE host (the diagrams plug-in): a kind of diagram: its element manager, resolver, extras and data model.
package com.intellij.diagram;

import com.intellij.diagram.extras.DiagramExtras;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class DiagramProvider<T> {
  public static final ExtensionPointName<DiagramProvider> EP_NAME = ExtensionPointName.create("com.intellij.diagram.Provider");

  /** The registered provider of that id. */
  @SuppressWarnings("unchecked")
  public static <T> DiagramProvider<T> findByID(String id) {
    for (DiagramProvider provider : EP_NAME.getExtensionList()) {
      if (id.equals(provider.getID())) return provider;
    }
    return null;
  }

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
