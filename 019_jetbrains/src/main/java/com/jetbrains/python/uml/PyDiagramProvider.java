/*
 * Registers the Python class diagram with the diagram framework. The framework asks this provider
 * for its element manager, VFS resolver and node content manager, each created once per provider
 * and returned on every call. It also asks for a new data model for each diagram. getInstance
 * looks the provider up by the same ID that getID returns, so the two must stay in agreement.
 */
package com.jetbrains.python.uml;

import com.intellij.diagram.BaseDiagramProvider;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramElementManager;
import com.intellij.diagram.DiagramNodeContentManager;
import com.intellij.diagram.DiagramPresentationModel;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.DiagramVfsResolver;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.python.psi.PyClass;

import org.intellij.lang.annotations.Pattern;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provider for the Python class diagram. Nodes are Python classes (a selected module stands as a
 * class too), and data comes from PyDiagramModel.
 */
public class PyDiagramProvider extends BaseDiagramProvider<PyClass> {
  /**
   * Must match the pattern on getID, and changing it also changes what getInstance finds.
   */
  private final static String ID = "Python";
  private final PyUmlElementManager myUmlElementManager = new PyUmlElementManager();
  private final PyUmlVfsResolver myVfsResolver = new PyUmlVfsResolver();
  private final PyUmlCategoryManager myCategoryManager = new PyUmlCategoryManager();

  @Nullable
  public static DiagramProvider<PyClass> getInstance() {
    return findByID(ID);
  }

  @Pattern("[a-zA-Z0-9_-]*")
  public String getID() {
    return ID;
  }

  @Override
  public DiagramElementManager<PyClass> getElementManager() {
    return myUmlElementManager;
  }

  @Override
  public DiagramVfsResolver<PyClass> getVfsResolver() {
    return myVfsResolver;
  }

  public String getPresentableName() {
    return "Python Class Diagram";
  }

  /**
   * The file and presentation model go unused: the data model is built from the project and the
   * element, which may be null.
   */
  @Override
  public DiagramDataModel<PyClass> createDataModel(@NotNull Project project,
                                                   @Nullable PyClass element,
                                                   @Nullable VirtualFile file,
                                                   DiagramPresentationModel presentationModel) {
    return new PyDiagramModel(project, element);
  }

  @Override
  public DiagramNodeContentManager getNodeContentManager() {
    return myCategoryManager;
  }
}
