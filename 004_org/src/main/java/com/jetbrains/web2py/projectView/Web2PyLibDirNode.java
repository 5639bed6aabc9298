/*
 * Web2PyLibDirNode shows a directory as a library entry with a fixed bundle label and the platform
 * library icon. It lists the directory's contents except any file system item named applications,
 * and keeps children that are not file system items as they are. Its type sort weight is a
 * constant zero.
 */
package com.jetbrains.web2py.projectView;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.nodes.PsiDirectoryNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.util.PlatformIcons;
import com.jetbrains.python.PythonProBundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class Web2PyLibDirNode extends PsiDirectoryNode {
  /**
   * This is the child name left out. The base dir node shows that entry next to this node.
   */
  @NonNls private static final String APPLICATIONS_NAME = "applications";

  protected Web2PyLibDirNode(Project project, @NotNull PsiDirectory value, ViewSettings viewSettings) {
    super(project, value, viewSettings);
  }

  @Override
  protected void updateImpl(@NotNull PresentationData data) {
    // The label comes from a bundle key, not from the directory name, so every library node reads
    // the same whatever folder it wraps.
    data.setPresentableText(PythonProBundle.message("python.web2py.lib.dir.node.presentable.text"));
    data.setIcon(PlatformIcons.LIBRARY_ICON);
  }

  @Override
  public Collection<AbstractTreeNode<?>> getChildrenImpl() {
    final Collection<AbstractTreeNode<?>> treeNodes = super.getChildrenImpl();
    // A null from the superclass is passed on as null.
    if (treeNodes == null) return null;

    final List<AbstractTreeNode<?>> newChildren = new ArrayList<>();
    for (AbstractTreeNode node : treeNodes) {
      final Object value = node.getValue();
      if (value instanceof PsiFileSystemItem) {
        final String name = ((PsiFileSystemItem)value).getName();
        // The name must match exactly and with the same case, so only that one entry is dropped
        // and its siblings keep their order.
        if (!APPLICATIONS_NAME.equals(name)) {
          newChildren.add(node);
        }
      }
      else {
        newChildren.add(node);
      }
    }
    return newChildren;
  }

  /**
   * sortByType is ignored, and both modes give the same weight.
   */
  public int getTypeSortWeight(boolean sortByType) {
    return 0;
  }
}
