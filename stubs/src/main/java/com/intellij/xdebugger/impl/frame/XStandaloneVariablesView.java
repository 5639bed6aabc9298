// Stand-in for the IDE host (the debugger framework): a variables view outside a debug session.
package com.intellij.xdebugger.impl.frame;

import com.intellij.xdebugger.impl.ui.tree.XDebuggerTree;

public class XStandaloneVariablesView implements com.intellij.openapi.Disposable {
  private final XDebuggerTree myTree = new XDebuggerTree();
  private final javax.swing.JPanel myPanel = new javax.swing.JPanel(new java.awt.BorderLayout());

  public XStandaloneVariablesView() {
  }

  /** The variables of the frame, shown in a tree (not filled here: no debugger frames). */
  public XStandaloneVariablesView(com.intellij.openapi.project.Project project, Object editorsProvider, Object stackFrame) {
  }

  public javax.swing.JPanel getPanel() {
    return myPanel;
  }

  public void rebuildView() {
  }

  @Override
  public void dispose() {
  }

  public XDebuggerTree getTree() {
    return myTree;
  }
}
