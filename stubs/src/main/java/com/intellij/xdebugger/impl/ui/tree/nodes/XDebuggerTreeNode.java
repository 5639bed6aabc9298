// Stand-in for the IDE host (the debugger framework): a node of the tree of variables.
package com.intellij.xdebugger.impl.ui.tree.nodes;

import javax.swing.tree.TreeNode;
import java.util.List;

public abstract class XDebuggerTreeNode implements TreeNode {
  public abstract List<? extends TreeNode> getChildren();
}
