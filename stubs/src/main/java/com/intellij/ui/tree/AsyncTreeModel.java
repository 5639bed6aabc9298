// Stand-in for the IDE host: a tree model that loads another one off the UI thread (here: at once).
package com.intellij.ui.tree;

import com.intellij.openapi.Disposable;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class AsyncTreeModel implements TreeModel, Disposable {
  private final TreeModel myModel;

  public AsyncTreeModel(TreeModel model, Disposable parentDisposable) {
    myModel = model;
  }

  @Override public Object getRoot() { return myModel.getRoot(); }
  @Override public Object getChild(Object parent, int index) { return myModel.getChild(parent, index); }
  @Override public int getChildCount(Object parent) { return myModel.getChildCount(parent); }
  @Override public boolean isLeaf(Object node) { return myModel.isLeaf(node); }
  @Override public void valueForPathChanged(TreePath path, Object newValue) { myModel.valueForPathChanged(path, newValue); }
  @Override public int getIndexOfChild(Object parent, Object child) { return myModel.getIndexOfChild(parent, child); }
  @Override public void addTreeModelListener(TreeModelListener l) { myModel.addTreeModelListener(l); }
  @Override public void removeTreeModelListener(TreeModelListener l) { myModel.removeTreeModelListener(l); }

  @Override
  public void dispose() {
  }
}
