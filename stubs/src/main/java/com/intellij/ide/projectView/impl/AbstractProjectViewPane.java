// Stand-in for the IDE host: a pane of the project view: its id, tree, structure and the elements of its nodes.
package com.intellij.ide.projectView.impl;

import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.ide.util.treeView.AbstractTreeStructure;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.ui.tree.TreeVisitor;
import com.intellij.util.ui.tree.TreeUtil;

import javax.swing.JTree;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractProjectViewPane {
  protected final Project myProject;
  private final JTree myTree = new JTree(new Object[0]);

  protected AbstractProjectViewPane(Project project) {
    myProject = project;
  }

  public abstract String getId();

  /** The elements and their children that the pane shows. */
  public abstract AbstractTreeStructure createStructure();

  public JTree getTree() {
    return myTree;
  }

  /** The PSI element a node (or the tree node holding it) shows; none for another node. */
  public List<PsiElement> getElementsFromNode(Object node) {
    List<PsiElement> result = new ArrayList<>();
    AbstractTreeNode<?> treeNode = TreeUtil.getAbstractTreeNode(node);
    if (treeNode != null && treeNode.getValue() instanceof PsiElement element) result.add(element);
    return result;
  }

  /** Selects the element or file in the pane's own tree (none is shown here). */
  public void select(Object element, VirtualFile file, boolean requestFocus) {
  }

  /** Finds the node of the element (or else the file): goes down the nodes whose file holds the file. */
  public static TreeVisitor createVisitor(PsiElement element, VirtualFile file) {
    if (element == null && file == null) return null;
    return path -> {
      AbstractTreeNode<?> node = TreeUtil.getAbstractTreeNode(path.getLastPathComponent());
      if (node == null) return TreeVisitor.Action.CONTINUE;
      if (element != null && element.equals(node.getValue())) return TreeVisitor.Action.INTERRUPT;
      if (node instanceof ProjectViewNode<?> projectViewNode && file != null) {
        if (file.equals(projectViewNode.getVirtualFile())) return element == null ? TreeVisitor.Action.INTERRUPT : TreeVisitor.Action.CONTINUE;
        return projectViewNode.contains(file) ? TreeVisitor.Action.CONTINUE : TreeVisitor.Action.SKIP_CHILDREN;
      }
      return TreeVisitor.Action.CONTINUE;
    };
  }
}
