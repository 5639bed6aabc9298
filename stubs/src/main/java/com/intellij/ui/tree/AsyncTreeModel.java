// Stand-in for the IDE host: a tree model that loads another one off the UI thread (here: at once; or, made with
// foreground false, each node's children in the background when first asked for, announced as inserted on the UI thread).
package com.intellij.ui.tree;

import com.intellij.openapi.Disposable;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class AsyncTreeModel implements TreeModel, Disposable {
  private final TreeModel myModel;
  private final boolean myBackground;
  private final List<TreeModelListener> myListeners = new CopyOnWriteArrayList<>();
  private final Set<Object> myLoaded = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));
  private final Set<Object> myLoading = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));
  private final Map<Object, Object> myParents = Collections.synchronizedMap(new IdentityHashMap<>());
  private final AtomicInteger myProcessing = new AtomicInteger();

  public AsyncTreeModel(TreeModel model, Disposable parentDisposable) {
    this(model, true, parentDisposable);
  }

  /**
   * parentDisposable is ignored here, so this model is not disposed along with that parent as the
   * IDE's model is.
   */
  public AsyncTreeModel(TreeModel model, boolean foreground, Disposable parentDisposable) {
    myModel = model;
    myBackground = !foreground;
    if (myBackground) {
      // the whole structure changed: everything is loaded again as it is asked for
      myModel.addTreeModelListener(new TreeModelListener() {
        @Override public void treeNodesChanged(TreeModelEvent e) { }
        @Override public void treeNodesInserted(TreeModelEvent e) { }
        @Override public void treeNodesRemoved(TreeModelEvent e) { }
        @Override
        public void treeStructureChanged(TreeModelEvent e) {
          myLoaded.clear();
          myParents.clear();
          SwingUtilities.invokeLater(() -> {
            TreeModelEvent event = new TreeModelEvent(AsyncTreeModel.this, new Object[]{getRoot()});
            for (TreeModelListener listener : myListeners) listener.treeStructureChanged(event);
          });
        }
      });
    }
  }

  public TreeModel getModel() { return myModel; }

  /** Whether children are being loaded. */
  public boolean isProcessing() { return myProcessing.get() > 0; }

  @Override public Object getRoot() { return myModel.getRoot(); }

  @Override
  public Object getChild(Object parent, int index) {
    return !myBackground || myLoaded.contains(parent) ? myModel.getChild(parent, index) : null;
  }

  @Override
  public int getChildCount(Object parent) {
    if (!myBackground || myLoaded.contains(parent)) return myModel.getChildCount(parent);
    if (myLoading.add(parent)) {
      myProcessing.incrementAndGet();
      new Thread(() -> {
        List<Object> children = children(parent);
        SwingUtilities.invokeLater(() -> {
          loaded(parent, children);
          myLoading.remove(parent);
          myProcessing.decrementAndGet();
        });
      }, "AsyncTreeModel loader").start();
    }
    return 0;
  }

  @Override
  public boolean isLeaf(Object node) {
    return myModel.isLeaf(node);
  }

  @Override public void valueForPathChanged(TreePath path, Object newValue) { myModel.valueForPathChanged(path, newValue); }
  @Override public int getIndexOfChild(Object parent, Object child) { return myModel.getIndexOfChild(parent, child); }

  @Override
  public void addTreeModelListener(TreeModelListener l) {
    // In foreground mode, listeners go straight to the wrapped model, so their events carry that
    // model as source rather than this one, unlike the IDE's model, which fires its own events.
    if (myBackground) myListeners.add(l); else myModel.addTreeModelListener(l);
  }

  @Override
  public void removeTreeModelListener(TreeModelListener l) {
    if (myBackground) myListeners.remove(l); else myModel.removeTreeModelListener(l);
  }

  /**
   * Visits the paths from the root (on the UI thread), loading the children of the nodes it goes into; the promise
   * holds the path where the visitor stopped, or null.
   */
  public Promise<TreePath> accept(TreeVisitor visitor, boolean allowLoading) {
    AsyncPromise<TreePath> promise = new AsyncPromise<>();
    Object root = getRoot();
    TreePath rootPath = root == null ? null : new TreePath(root);
    TreeVisitor.Action action = rootPath == null ? TreeVisitor.Action.SKIP_CHILDREN : visitor.visit(rootPath);
    // The promise is already resolved when it is returned, whereas the IDE's model visits on its
    // own thread and resolves the promise later.
    promise.setResult(action == TreeVisitor.Action.INTERRUPT ? rootPath
                      : action == TreeVisitor.Action.CONTINUE ? visitChildren(rootPath, visitor, allowLoading) : null);
    return promise;
  }

  private TreePath visitChildren(TreePath path, TreeVisitor visitor, boolean allowLoading) {
    Object node = path.getLastPathComponent();
    if (myBackground && !myLoaded.contains(node)) {
      if (!allowLoading) return null;
      loaded(node, children(node));
    }
    for (int i = 0; i < myModel.getChildCount(node); i++) {
      TreePath child = path.pathByAddingChild(myModel.getChild(node, i));
      TreeVisitor.Action action = visitor.visit(child);
      if (action == TreeVisitor.Action.INTERRUPT) return child;
      if (action == TreeVisitor.Action.SKIP_SIBLINGS) break;
      if (action == TreeVisitor.Action.CONTINUE) {
        TreePath found = visitChildren(child, visitor, allowLoading);
        if (found != null) return found;
      }
    }
    return null;
  }

  private List<Object> children(Object parent) {
    List<Object> children = new ArrayList<>();
    for (int i = 0; i < myModel.getChildCount(parent); i++) children.add(myModel.getChild(parent, i));
    return children;
  }

  /** Takes the loaded children (on the UI thread) and tells the listeners they were inserted. */
  private void loaded(Object parent, List<Object> children) {
    if (!myLoaded.add(parent) || children.isEmpty()) return;
    int[] indices = new int[children.size()];
    for (int i = 0; i < indices.length; i++) {
      indices[i] = i;
      myParents.put(children.get(i), parent);
    }
    TreeModelEvent event = new TreeModelEvent(this, pathTo(parent), indices, children.toArray());
    for (TreeModelListener listener : myListeners) listener.treeNodesInserted(event);
  }

  private TreePath pathTo(Object node) {
    List<Object> path = new ArrayList<>();
    for (Object n = node; n != null; n = myParents.get(n)) path.add(0, n);
    return new TreePath(path.toArray());
  }

  @Override
  public void dispose() {
  }
}
