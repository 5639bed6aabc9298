/*
 * Registers the SQLAlchemy model diagram. It has its own element manager and uses the ER resolver
 * and category manager from com.jetbrains; each is created once per provider and returned on every
 * call. getInstance finds the provider by the same ID that getID returns.
 */
package com.jetbrains.sqlalchemy.uml;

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

/**
 * Provider for the SQLAlchemy model diagram. Nodes are declarative model classes, and data comes
 * from AlchemyDiagramModel.
 */
public class AlchemyUmlDiagramProvider extends BaseDiagramProvider<PyClass> {
  /**
   * Must match getID's pattern, and getInstance looks the provider up by it, so renaming it breaks
   * those lookups.
   */
  private final static String ID = "SqlAlchemyModelDependency";
  private final AlchemyUmlElementManager myUmlElementManager = new AlchemyUmlElementManager();
  /**
   * Names module nodes by '#' followed by the module name and model classes by qualified name, and
   * resolves those names back to classes.
   */
  private final ERUmlVfsResolver myVfsResolver = new ERUmlVfsResolver();
  private final ERUmlCategoryManager myCategoryManager = new ERUmlCategoryManager();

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
    return "SQLAlchemy Model Dependency Diagram";
  }

  /**
   * The file and presentation model go unused; the data model gets the project and the possibly
   * null element.
   */
  @Override
  public DiagramDataModel<PyClass> createDataModel(@NotNull Project project,
                                                   @Nullable PyClass element,
                                                   @Nullable VirtualFile file,
                                                   DiagramPresentationModel presentationModel) {
    return new AlchemyDiagramModel(project, element);
  }

  @Override
  public DiagramNodeContentManager getNodeContentManager() {
    return myCategoryManager;
  }
}
