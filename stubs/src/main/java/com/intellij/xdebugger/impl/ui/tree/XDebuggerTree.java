// Stand-in for the IDE host (the debugger framework): the tree of variables.
package com.intellij.xdebugger.impl.ui.tree;

import com.intellij.xdebugger.impl.ui.tree.nodes.XDebuggerTreeNode;

public class XDebuggerTree {
  private XDebuggerTreeNode myRoot;

  public XDebuggerTreeNode getRoot() {
    return myRoot;
  }

  public void setRoot(XDebuggerTreeNode root) {
    myRoot = root;
  }
}
