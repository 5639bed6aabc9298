// Stand-in for the IDE host (the debugger framework): a variables view outside a debug session.
package com.intellij.xdebugger.impl.frame;

import com.intellij.xdebugger.impl.ui.tree.XDebuggerTree;

public class XStandaloneVariablesView {
  private final XDebuggerTree myTree = new XDebuggerTree();

  public XDebuggerTree getTree() {
    return myTree;
  }
}
