// Stand-in for the IDE host: the project view's node of a directory, listing its subdirectories and files.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;

import java.util.Collection;
import java.util.List;

public class PsiDirectoryNode extends AbstractTreeNode<PsiDirectory> {
  private final ViewSettings mySettings;

  public PsiDirectoryNode(Project project, PsiDirectory value, ViewSettings viewSettings) {
    super(project, value);
    mySettings = viewSettings;
  }

  public ViewSettings getSettings() {
    return mySettings;
  }

  /** The nodes of the directory's children (none are built here). */
  public Collection<AbstractTreeNode<?>> getChildrenImpl() {
    return List.of();
  }

  @Override
  public Collection<? extends AbstractTreeNode<?>> getChildren() {
    return getChildrenImpl();
  }

  @Override
  protected void update(PresentationData presentation) {
    updateImpl(presentation);
  }

  protected void updateImpl(PresentationData data) {
  }

  public int getTypeSortWeight(boolean sortByType) {
    return 0;
  }
}
