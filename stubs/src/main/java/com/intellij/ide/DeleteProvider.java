// Stand-in for the IDE host: deletes the selection of a component.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;

public interface DeleteProvider {
  void deleteElement(DataContext dataContext);

  boolean canDeleteElement(DataContext dataContext);

  default com.intellij.openapi.actionSystem.ActionUpdateThread getActionUpdateThread() {
    return com.intellij.openapi.actionSystem.ActionUpdateThread.EDT;
  }
}
