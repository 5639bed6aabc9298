/*
 * Web2PyBaseDirNode reworks the children of the project base directory in the project view for
 * web2py layouts. If the directory has a direct child named gluon, it shows one library node that
 * wraps this same directory, followed only by its applications entry. Otherwise it keeps every
 * child, and for a child named web2py it first adds that child's applications entries ahead of it.
 * Web2PyLibDirNode hides applications, so that entry is not listed twice.
 */
package com.jetbrains.web2py.projectView;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.nodes.PsiDirectoryNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFileSystemItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class Web2PyBaseDirNode extends PsiDirectoryNode {
  /**
   * Set once in the constructor. It is true when the wrapped directory has a direct child named
   * gluon.
   */
  boolean baseAtWeb2Py;

  protected Web2PyBaseDirNode(Project project, @NotNull PsiDirectory value, ViewSettings viewSettings) {
    super(project, value, viewSettings);
    baseAtWeb2Py = value.getVirtualFile().findChild("gluon") != null;
  }

  @Override
  public Collection<AbstractTreeNode<?>> getChildrenImpl() {
    final Collection<AbstractTreeNode<?>> treeNodes = super.getChildrenImpl();
    // A null child list from the superclass is returned as null, not as an empty list.
    if (treeNodes == null) return null;
    final List<AbstractTreeNode<?>> newChildren = new ArrayList<>();

    if (baseAtWeb2Py) {
      final PsiDirectory directory = (PsiDirectory)getValue();
      if (directory != null) {
        // The library node wraps the same directory, so it lists the directory's own contents
        // except applications.
        newChildren.add(new Web2PyLibDirNode(myProject, directory, getSettings()));
      }
    }

    for (AbstractTreeNode node : treeNodes) {
      final Object value = node.getValue();

      if (baseAtWeb2Py) {
        // Every child value is cast without a check here, so each one must be a file system item.
        if (((PsiFileSystemItem) value).getName().equals("applications")) {
          newChildren.add(node);
        }
      }
      else {
        if (value instanceof PsiFileSystemItem && "web2py".equals(((PsiFileSystemItem)value).getName())) {
          // The applications entries found inside web2py are added before the web2py node, which
          // is still kept right after them.
          addWeb2Py(newChildren, node);
        }
        newChildren.add(node);
      }
    }

    return newChildren;
  }

  /**
   * Builds the child nodes of node through getChildren and appends only the direct children named
   * applications.
   */
  private static void addWeb2Py(List<AbstractTreeNode<?>> newChildren, AbstractTreeNode node) {
    Collection<AbstractTreeNode<?>> children = node.getChildren();
    for (AbstractTreeNode n : children) {
      final Object nodeValue = n.getValue();
      if (nodeValue instanceof PsiFileSystemItem && ((PsiFileSystemItem)nodeValue).getName().equals("applications")) {
        newChildren.add(n);
      }
    }
  }
}
