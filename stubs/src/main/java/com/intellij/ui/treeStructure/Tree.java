// Stand-in for the IDE host: the IDE's tree component.
package com.intellij.ui.treeStructure;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

public class Tree extends JTree {
  public Tree() {
  }

  public Tree(TreeModel model) {
    super(model);
  }

  /** Chooses nodes of a tree. */
  public interface NodeFilter<T> {
    boolean accept(T node);
  }

  private final com.intellij.util.ui.StatusText myEmptyText = new com.intellij.util.ui.StatusText();

  /** The text the tree shows while it has no rows. */
  public com.intellij.util.ui.StatusText getEmptyText() {
    return myEmptyText;
  }

  /** The path of the loaded node that holds an element, or null. */
  public javax.swing.tree.TreePath getPath(Object element) {
    Object root = getModel().getRoot();
    if (!(root instanceof javax.swing.tree.DefaultMutableTreeNode)) return null;
    for (java.util.Enumeration<?> e = ((javax.swing.tree.DefaultMutableTreeNode)root).breadthFirstEnumeration(); e.hasMoreElements(); ) {
      javax.swing.tree.DefaultMutableTreeNode node = (javax.swing.tree.DefaultMutableTreeNode)e.nextElement();
      if (node.getUserObject() == element) return new javax.swing.tree.TreePath(node.getPath());
    }
    return null;
  }
}
