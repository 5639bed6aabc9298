// Stand-in for the IDE host: a tree of check-box nodes (CheckedTreeNode).
package com.intellij.ui;

import com.intellij.ui.treeStructure.Tree;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import java.awt.BorderLayout;
import java.awt.Component;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class CheckboxTree extends Tree {
  public CheckboxTree(CheckboxTreeCellRenderer cellRenderer, CheckedTreeNode root) {
    super(new DefaultTreeModel(root));
    setCellRenderer(cellRenderer);
  }

  /**
   * Ignored here, unlike the IDE's tree, which turns horizontal auto-scrolling on or off.
   */
  public void setHorizontalAutoScrollingEnabled(boolean enabled) {
  }

  /** The user objects of the given class held by the checked nodes (that the filter, when given, accepts). */
  @SuppressWarnings("unchecked")
  public <T> T[] getCheckedNodes(Class<T> nodeType, Tree.NodeFilter<? super T> filter) {
    List<T> checked = new ArrayList<>();
    Object root = getModel().getRoot();
    if (root instanceof DefaultMutableTreeNode) {
      for (Enumeration<?> e = ((DefaultMutableTreeNode)root).depthFirstEnumeration(); e.hasMoreElements(); ) {
        Object node = e.nextElement();
        if (node instanceof CheckedTreeNode && ((CheckedTreeNode)node).isChecked()) {
          Object value = ((CheckedTreeNode)node).getUserObject();
          if (nodeType.isInstance(value) && (filter == null || filter.accept((T)value))) checked.add((T)value);
        }
      }
    }
    return checked.toArray((T[])Array.newInstance(nodeType, 0));
  }

  public static class CheckboxTreeCellRenderer extends JPanel implements TreeCellRenderer {
    private final JCheckBox myCheckbox = new JCheckBox();
    private final SimpleColoredComponent myTextRenderer = new SimpleColoredComponent();

    public CheckboxTreeCellRenderer(boolean opaque) {
      super(new BorderLayout());
      setOpaque(opaque);
      add(myCheckbox, BorderLayout.WEST);
      add(myTextRenderer, BorderLayout.CENTER);
    }

    public SimpleColoredComponent getTextRenderer() {
      return myTextRenderer;
    }

    public void customizeRenderer(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
                                                  boolean hasFocus) {
      myTextRenderer.clear();
      myCheckbox.setSelected(value instanceof CheckedTreeNode && ((CheckedTreeNode)value).isChecked());
      customizeRenderer(tree, value, selected, expanded, leaf, row, hasFocus);
      return this;
    }
  }
}
