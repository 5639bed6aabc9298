// Stand-in for the IDE host (the diagrams plug-in): the Show Diagram action. It takes the provider and the element from the
// selection, builds the provider's data model and shows the diagram: its nodes with their content and its edges, as lines of text.
package com.intellij.uml.core.actions;

import com.intellij.diagram.AbstractDiagramElementManager;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramElementManager;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramProvider;
import com.intellij.idea.Main;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;

import java.io.PrintStream;

@SuppressWarnings({"unchecked", "rawtypes"})
public class ShowDiagram extends AnAction {
  private DiagramDataModel<?> myLastModel;

  /** The provider of the diagram: the first registered one that finds an element in the selection. */
  public DiagramProvider getProvider(AnActionEvent e) {
    DataContext context = withPsi(e.getDataContext());
    for (DiagramProvider provider : DiagramProvider.EP_NAME.getExtensionList()) {
      if (provider.getElementManager().findInDataContext(context) != null) return provider;
    }
    return null;
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    Project project = e.getProject();
    DiagramProvider provider = getProvider(e);
    PrintStream out = Main.output();
    if (project == null || provider == null) {
      out.println("no diagram for the selection");
      return;
    }
    DataContext context = withPsi(e.getDataContext());
    Object element = provider.getElementManager().findInDataContext(context);
    DiagramDataModel model = provider.createDataModel(project, element, CommonDataKeys.VIRTUAL_FILE.getData(context), null);
    model.refreshDataModel();
    myLastModel = model;
    DiagramElementManager manager = provider.getElementManager();
    out.println("diagram " + provider.getPresentableName());
    for (Object o : model.getNodes()) {
      DiagramNode node = (DiagramNode)o;
      out.println("  node " + model.getNodeName(node));
      if (manager instanceof AbstractDiagramElementManager) {
        AbstractDiagramElementManager elements = (AbstractDiagramElementManager)manager;
        for (Object item : elements.getNodeElements(node.getIdentifyingElement())) {
          Object type = elements.getPresentableType(item);
          out.println("    " + elements.getPresentableName(item, null) + (type == null ? "" : ": " + type));
        }
      }
    }
    for (Object o : model.getEdges()) {
      DiagramEdge edge = (DiagramEdge)o;
      String label = edge.getRelationship().getLabel();
      out.println("  edge " + model.getNodeName(edge.getSource()) + " -> " + model.getNodeName(edge.getTarget()) + " " +
                  edge.getRelationship() + (label == null || label.isEmpty() ? "" : " (" + label + ")"));
    }
  }

  /** The diagram's data model last shown. */
  public DiagramDataModel<?> getLastModel() {
    return myLastModel;
  }

  /** The selection as the host gives it: the file's PSI and module with the file; the file is the selected element when no editor is open. */
  private static DataContext withPsi(DataContext context) {
    return dataId -> {
      Object data = context.getData(dataId);
      if (data != null) return data;
      Project project = CommonDataKeys.PROJECT.getData(context);
      VirtualFile file = CommonDataKeys.VIRTUAL_FILE.getData(context);
      if (project == null || file == null) return null;
      if (CommonDataKeys.PSI_FILE.is(dataId)) return PsiManager.getInstance(project).findFile(file);
      if (LangDataKeys.PSI_ELEMENT.is(dataId) && CommonDataKeys.EDITOR.getData(context) == null) {
        return file.isDirectory() ? PsiManager.getInstance(project).findDirectory(file) : PsiManager.getInstance(project).findFile(file);
      }
      if (LangDataKeys.MODULE.is(dataId)) return ModuleUtilCore.findModuleForFile(file, project);
      return null;
    };
  }
}
