// Stand-in for the IDE host: tree helpers.
package com.intellij.util.ui.tree;

import javax.swing.JTree;
import javax.swing.tree.TreePath;
import java.util.concurrent.CompletableFuture;

public final class TreeUtil {
  private TreeUtil() {
  }

  /** The usual key bindings of a tree; none here. */
  public static void installActions(JTree tree) {
  }

  /** Expands the nodes down to that depth below the root. */
  public static CompletableFuture<?> promiseExpand(JTree tree, int depth) {
    Object root = tree.getModel().getRoot();
    if (root != null) expand(tree, new TreePath(root), depth);
    return CompletableFuture.completedFuture(null);
  }

  public static void expand(JTree tree, int depth) {
    promiseExpand(tree, depth);
  }

  private static void expand(JTree tree, TreePath path, int depth) {
    if (depth <= 0) return;
    tree.expandPath(path);
    Object node = path.getLastPathComponent();
    for (int i = 0; i < tree.getModel().getChildCount(node); i++) expand(tree, path.pathByAddingChild(tree.getModel().getChild(node, i)), depth - 1);
  }

  /** The structure node a tree node shows: the node itself, or the user object of a tree node holding it. */
  public static com.intellij.ide.util.treeView.AbstractTreeNode<?> getAbstractTreeNode(Object node) {
    if (node instanceof com.intellij.ide.util.treeView.AbstractTreeNode<?> treeNode) return treeNode;
    if (node instanceof javax.swing.tree.DefaultMutableTreeNode mutableNode) return getAbstractTreeNode(mutableNode.getUserObject());
    return null;
  }
}
