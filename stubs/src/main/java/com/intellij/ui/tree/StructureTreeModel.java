// Stand-in for the IDE host: a tree model over a tree structure; each node holds its element as user object.
package com.intellij.ui.tree;

import com.intellij.ide.util.treeView.AbstractTreeStructure;
import com.intellij.openapi.Disposable;
import com.intellij.util.concurrency.Invoker;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

public class StructureTreeModel<S extends AbstractTreeStructure> implements TreeModel, Disposable {
  private final S myStructure;
  private final List<TreeModelListener> myListeners = new CopyOnWriteArrayList<>();
  private Node myRoot;

  public StructureTreeModel(S structure, Disposable parentDisposable) {
    myStructure = structure;
  }

  /**
   * The comparator and invoker are ignored here, so children keep the structure's order and load
   * on the calling thread, where the IDE sorts them with the comparator and builds them on the
   * invoker.
   */
  public StructureTreeModel(S structure, java.util.Comparator<?> comparator, Invoker invoker, Disposable parentDisposable) {
    this(structure, parentDisposable);
  }

  /** A node whose children are the structure's child elements, asked for once. */
  private final class Node extends DefaultMutableTreeNode {
    private boolean myLoaded;

    Node(Object element) {
      super(element);
    }

    private void load() {
      if (myLoaded) return;
      myLoaded = true;
      for (Object child : myStructure.getChildElements(getUserObject())) add(new Node(child));
    }

    @Override
    public int getChildCount() {
      load();
      return super.getChildCount();
    }

    @Override
    public javax.swing.tree.TreeNode getChildAt(int index) {
      load();
      return super.getChildAt(index);
    }
  }

  @Override
  public synchronized Object getRoot() {
    if (myRoot == null) myRoot = new Node(myStructure.getRootElement());
    return myRoot;
  }

  @Override
  public Object getChild(Object parent, int index) {
    return ((Node)parent).getChildAt(index);
  }

  @Override
  public int getChildCount(Object parent) {
    return ((Node)parent).getChildCount();
  }

  @Override
  public boolean isLeaf(Object node) {
    return getChildCount(node) == 0;
  }

  @Override
  public void valueForPathChanged(TreePath path, Object newValue) {
  }

  @Override
  public int getIndexOfChild(Object parent, Object child) {
    return ((Node)parent).getIndex((Node)child);
  }

  @Override
  public void addTreeModelListener(TreeModelListener l) {
    myListeners.add(l);
  }

  @Override
  public void removeTreeModelListener(TreeModelListener l) {
    myListeners.remove(l);
  }

  /** Builds the tree again from the structure's root. */
  public CompletableFuture<?> invalidateAsync() {
    synchronized (this) {
      myRoot = null;
    }
    TreeModelEvent event = new TreeModelEvent(this, new Object[]{getRoot()});
    for (TreeModelListener listener : myListeners) listener.treeStructureChanged(event);
    // The future is already complete, and the new root's children are read only when first asked
    // for.
    return CompletableFuture.completedFuture(null);
  }

  public S getTreeStructure() {
    return myStructure;
  }

  @Override
  public void dispose() {
  }
}
