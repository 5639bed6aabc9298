package com.jetbrains.plugins.webDeployment.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.DumbAwareAction;

/**
 * An action that is enabled only where there is a project.
 */
public abstract class ProjectDependentAction extends DumbAwareAction {
  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(PlatformDataKeys.PROJECT.getData(e.getDataContext()) != null);
  }
}
