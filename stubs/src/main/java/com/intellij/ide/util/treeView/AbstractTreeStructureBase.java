// Stand-in for the IDE host: a tree structure whose elements are AbstractTreeNodes that know their children.
package com.intellij.ide.util.treeView;

import com.intellij.ide.projectView.TreeStructureProvider;
import com.intellij.openapi.project.Project;

import java.util.List;

public abstract class AbstractTreeStructureBase extends AbstractTreeStructure {
  protected final Project myProject;

  protected AbstractTreeStructureBase(Project project) {
    myProject = project;
  }

  @Override
  public Object[] getChildElements(Object element) {
    if (!(element instanceof AbstractTreeNode<?> node)) return new Object[0];
    return node.getChildren().toArray();
  }

  @Override
  public Object getParentElement(Object element) {
    // Always null here; the platform returns an AbstractTreeNode's own parent.
    return null;
  }

  public abstract List<TreeStructureProvider> getProviders();

  public abstract boolean hasSomethingToCommit();

  public abstract void commit();
}
