// Stand-in for the IDE host: the "close" button of a tool window's toolbar.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnAction;

public abstract class CloseTabToolbarAction extends AnAction {
  public CloseTabToolbarAction() {
    super("Close");
  }
}
