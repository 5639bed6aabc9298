// Stand-in for the IDE host: a tree that takes part in drag and drop.
package com.intellij.ide.dnd.aware;

import com.intellij.ui.treeStructure.Tree;

import javax.swing.tree.TreeModel;

public class DnDAwareTree extends Tree {
  public DnDAwareTree() {
  }

  public DnDAwareTree(TreeModel model) {
    super(model);
  }
}
