// Stand-in for the IDE host (the Python plug-in): a process's global variables and the tree that shows them.
package com.jetbrains.python.debugger.state;

import com.intellij.xdebugger.frame.XValueChildrenList;
import com.intellij.xdebugger.impl.ui.tree.XDebuggerTree;

public class PythonGlobalVariables {
  private final XValueChildrenList myValues;
  private final XDebuggerTree myTree;

  public PythonGlobalVariables(XValueChildrenList values, XDebuggerTree tree) {
    myValues = values;
    myTree = tree;
  }

  public XValueChildrenList getValues() { return myValues; }
  public XDebuggerTree getTree() { return myTree; }
}
