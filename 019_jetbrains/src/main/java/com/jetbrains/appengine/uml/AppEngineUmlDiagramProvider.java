/*
 * Provides an App Engine model dependency diagram to the IDE diagram framework, with Python
 * classes as nodes. Each provider creates one element manager, one file resolver and one category
 * manager, and its getters return those same objects. Each createDataModel call builds a new
 * AppEngineDiagramModel from the project and the optional starting class; the file and
 * presentation-model arguments are ignored. getInstance finds the provider by the same ID that
 * getID returns.
 */
package com.jetbrains.appengine.uml;

import com.intellij.diagram.BaseDiagramProvider;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramElementManager;
import com.intellij.diagram.DiagramNodeContentManager;
import com.intellij.diagram.DiagramPresentationModel;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.DiagramVfsResolver;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.ERUmlCategoryManager;
import com.jetbrains.ERUmlVfsResolver;
import com.jetbrains.python.psi.PyClass;

import org.intellij.lang.annotations.Pattern;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppEngineUmlDiagramProvider extends BaseDiagramProvider<PyClass> {
  /**
   * This value is the lookup key for findByID and must satisfy the character pattern declared on
   * getID.
   */
  private final static String ID = "AppEngineModelDependency";
  private final AppEngineUmlElementManager myUmlElementManager = new AppEngineUmlElementManager();
  private final ERUmlVfsResolver myVfsResolver = new ERUmlVfsResolver();
  private final ERUmlCategoryManager myCategoryManager = new ERUmlCategoryManager();

  @Nullable
  public static DiagramProvider<PyClass> getInstance() {
    // Returns null when no provider with this ID is registered.
    return findByID(ID);
  }

  @Pattern("[a-zA-Z0-9_-]*")
  public String getID() {
    return ID;
  }

  public DiagramElementManager<PyClass> getElementManager() {
    return myUmlElementManager;
  }

  public DiagramVfsResolver<PyClass> getVfsResolver() {
    return myVfsResolver;
  }

  public String getPresentableName() {
    return "Google App Engine Model Dependency Diagram";
  }

  public DiagramDataModel<PyClass> createDataModel(@NotNull Project project,
                                                     @Nullable PyClass element,
                                                     @Nullable VirtualFile file,
                                                     DiagramPresentationModel presentationModel) {
    // The element may be null, and it is passed on to the model unchanged.
    return new AppEngineDiagramModel(project, element);
  }

  @Override
  public DiagramNodeContentManager getNodeContentManager() {
    return myCategoryManager;
  }
}
