// Stand-in for the IDE host: fills a Swing tree from a tree structure; a node's children are asked for when it is expanded.
package com.intellij.ide.util.treeView;

import com.intellij.openapi.Disposable;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import java.util.Enumeration;
import java.util.Map;
import java.util.WeakHashMap;

public class AbstractTreeBuilder implements Disposable {
  private static final Map<JTree, AbstractTreeBuilder> ourBuilders = new WeakHashMap<>();
  protected final JTree myTree;
  protected final DefaultTreeModel myTreeModel;
  private final AbstractTreeStructure myTreeStructure;
  private final AbstractTreeUpdater myUpdater;
  private boolean myDisposed;

  public AbstractTreeBuilder(JTree tree, DefaultTreeModel treeModel, AbstractTreeStructure treeStructure) {
    myTree = tree;
    myTreeModel = treeModel;
    myTreeStructure = treeStructure;
    myUpdater = new AbstractTreeUpdater(this);
    treeModel.setRoot(new DefaultMutableTreeNode(treeStructure.getRootElement()));
    tree.setModel(treeModel);
    tree.addTreeWillExpandListener(new TreeWillExpandListener() {
      public void treeWillExpand(TreeExpansionEvent event) {
        fill((DefaultMutableTreeNode)event.getPath().getLastPathComponent());
      }

      public void treeWillCollapse(TreeExpansionEvent event) {
      }
    });
    synchronized (ourBuilders) {
      ourBuilders.put(tree, this);
    }
  }

  public static AbstractTreeBuilder getBuilderFor(JTree tree) {
    synchronized (ourBuilders) {
      return ourBuilders.get(tree);
    }
  }

  public AbstractTreeStructure getTreeStructure() {
    return myTreeStructure;
  }

  public AbstractTreeUpdater getUpdater() {
    return myUpdater;
  }

  public final DefaultMutableTreeNode getRootNode() {
    return (DefaultMutableTreeNode)myTreeModel.getRoot();
  }

  /** Asks the structure again for the children of a loaded node. */
  protected void fill(DefaultMutableTreeNode node) {
    node.removeAllChildren();
    for (Object child : myTreeStructure.getChildElements(node.getUserObject())) node.add(new DefaultMutableTreeNode(child));
    myTreeModel.nodeStructureChanged(node);
  }

  /** The loaded tree node of an element, or null. */
  public DefaultMutableTreeNode getNodeForElement(Object element) {
    // Elements are matched by identity here; the platform's builder maps them by equality.
    for (Enumeration<?> e = getRootNode().breadthFirstEnumeration(); e.hasMoreElements(); ) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
      if (node.getUserObject() == element) return node;
    }
    return null;
  }

  void updateElement(Object element) {
    DefaultMutableTreeNode node = getNodeForElement(element);
    if (node != null) myTreeModel.nodeChanged(node);
  }

  /** Loads the root's children again and the children of the expanded nodes. */
  public void queueUpdate() {
    // Refills only the root, at once, dropping every node loaded below it; the platform queues an
    // update of the whole tree instead.
    fill(getRootNode());
  }

  public boolean isDisposed() {
    return myDisposed;
  }

  @Override
  public void dispose() {
    myDisposed = true;
    synchronized (ourBuilders) {
      ourBuilders.remove(myTree);
    }
  }
}
