// Stand-in for the IDE host: a toggle of the module settings' content-entry tree (marks the selected folders).
package com.intellij.openapi.roots.ui.configuration.actions;

import com.intellij.openapi.actionSystem.ToggleAction;

import javax.swing.JTree;

public abstract class ContentEntryEditingAction extends ToggleAction {
  protected final JTree myTree;

  protected ContentEntryEditingAction(JTree tree) {
    myTree = tree;
  }
}
