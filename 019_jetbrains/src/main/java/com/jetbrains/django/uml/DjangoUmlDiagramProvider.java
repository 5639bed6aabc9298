/*
 * Supplies the diagram framework with what it needs to draw a Django model dependency diagram over
 * Python classes. One element manager, VFS resolver and category manager are created per provider
 * instance, and the getters return those same instances. A new data model is built for each
 * request. The provider is found through its fixed ID.
 */
package com.jetbrains.django.uml;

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

public class DjangoUmlDiagramProvider extends BaseDiagramProvider<PyClass> {
  /**
   * getInstance and getID both use this string, so it must fit the pattern declared on getID.
   */
  private final static String ID = "DjangoModelDependency";
  private final DjangoUmlElementManager myUmlElementManager = new DjangoUmlElementManager();
  private final ERUmlVfsResolver myVfsResolver = new ERUmlVfsResolver();
  private final ERUmlCategoryManager myCategoryManager = new ERUmlCategoryManager();

  @Nullable
  public static DiagramProvider<PyClass> getInstance() {
    // The result may be null, as the annotation allows.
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
    return "Django Model Dependency Diagram";
  }

  @Override
  public DiagramDataModel<PyClass> createDataModel(@NotNull Project project,
                                                   @Nullable PyClass element,
                                                   @Nullable VirtualFile file,
                                                   DiagramPresentationModel presentationModel) {
    // Only the project and the possibly null class reach the model; the file and presentation
    // model are not used.
    return new DjangoDiagramModel(project, element);
  }

  @Override
  public DiagramNodeContentManager getNodeContentManager() {
    // The category manager also serves as the node content manager.
    return myCategoryManager;
  }
}
