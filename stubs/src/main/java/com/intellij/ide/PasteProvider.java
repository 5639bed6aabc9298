// Stand-in for the IDE host: pastes into a component.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;

public interface PasteProvider {
  void performPaste(DataContext dataContext);

  boolean isPastePossible(DataContext dataContext);

  boolean isPasteEnabled(DataContext dataContext);

  default com.intellij.openapi.actionSystem.ActionUpdateThread getActionUpdateThread() {
    return com.intellij.openapi.actionSystem.ActionUpdateThread.EDT;
  }
}
