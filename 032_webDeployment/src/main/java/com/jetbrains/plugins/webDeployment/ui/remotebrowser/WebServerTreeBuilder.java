/*
 * Builds the remote browser's Swing tree on a SimpleTreeStructure rooted at a ServerTreeNode, and
 * finds, refreshes and selects loaded nodes by remote path. Lookups walk the already built tree
 * breadth first, so they see only folders that have been expanded. refreshSubtree climbs to the
 * nearest loaded ancestor before refilling.
 */
package com.jetbrains.plugins.webDeployment.ui.remotebrowser;

import com.intellij.ide.util.treeView.AbstractTreeBuilder;
import com.intellij.ui.treeStructure.SimpleTreeStructure;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import org.jetbrains.annotations.Nullable;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import java.util.Collection;
import java.util.Enumeration;

/**
 * Fills the remote browser's tree from a server's root node; folders are listed when expanded.
 */
public class WebServerTreeBuilder extends AbstractTreeBuilder {
  private WebServerTreeBuilder(JTree tree, ServerTreeNode root) {
    super(tree, new DefaultTreeModel(new DefaultMutableTreeNode(root)), new SimpleTreeStructure.Impl(root));
  }

  public static WebServerTreeBuilder createInstance(ServerTreeNode root, JTree tree) {
    final WebServerTreeBuilder builder = new WebServerTreeBuilder(tree, root);
    // Schedules the first build of the tree, so callers need not trigger it themselves.
    builder.queueUpdate();
    return builder;
  }

  public ServerTreeNode getRoot() {
    return (ServerTreeNode)getTreeStructure().getRootElement();
  }

  @Nullable
  private DefaultMutableTreeNode findTreeNode(WebServerConfig.RemotePath path) {
    for (Enumeration<?> e = getRootNode().breadthFirstEnumeration(); e.hasMoreElements(); ) {
      final DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
      // Only nodes backed by a ServerTreeNode can match, so error leaves are skipped; the first
      // match in breadth-first order wins.
      if (node.getUserObject() instanceof ServerTreeNode && path.equals(((ServerTreeNode)node.getUserObject()).getPath())) {
        return node;
      }
    }
    return null;
  }

  /** The loaded node of a remote path, or null. */
  @Nullable
  public ServerTreeNode findNode(WebServerConfig.RemotePath path) {
    final DefaultMutableTreeNode node = findTreeNode(path);
    return node != null ? (ServerTreeNode)node.getUserObject() : null;
  }

  /** Lists the folders at the paths again (resync: also forgets what the connection cached), then selects a path. */
  public void refreshSubtree(Collection<WebServerConfig.RemotePath> paths, boolean resync, @Nullable WebServerConfig.RemotePath selectAfterRefresh) {
    for (WebServerConfig.RemotePath path : paths) {
      DefaultMutableTreeNode node = findTreeNode(path);
      // Each step replaces path with getParentPath's result and looks that up. A result equal to
      // the current path means there is no higher parent, so the climb stops with no match.
      while (node == null && path != null) {
        final String parent = com.jetbrains.plugins.webDeployment.DeploymentPathUtils.getParentPath(path);
        path = parent.equals(path.path) ? null : new WebServerConfig.RemotePath(parent);
        node = path != null ? findTreeNode(path) : null;
      }
      // With no loaded ancestor at all, the whole tree is refilled from the root.
      if (node == null) node = getRootNode();
      if (resync) ((ServerTreeNode)node.getUserObject()).invalidate();
      fill(node);
    }
    if (selectAfterRefresh != null) {
      selectPath(selectAfterRefresh);
    }
  }

  public void selectPath(WebServerConfig.RemotePath path) {
    final DefaultMutableTreeNode node = findTreeNode(path);
    // A path that is not loaded yet is not selected, and no error is raised.
    if (node != null) {
      final TreePath treePath = new TreePath(node.getPath());
      myTree.setSelectionPath(treePath);
      myTree.scrollPathToVisible(treePath);
    }
  }
}
