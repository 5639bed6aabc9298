// Stand-in for the IDE host: "Select In" the project view: selects the file in the project view's current pane.
package com.intellij.ide.impl;

import com.intellij.ide.SelectInContext;
import com.intellij.ide.SelectInTarget;
import com.intellij.ide.projectView.ProjectView;
import com.intellij.ide.projectView.impl.AbstractProjectViewPane;
import com.intellij.ide.projectView.impl.ProjectViewCurrentPaneProvider;
import com.intellij.openapi.project.Project;

/**
 * Selects the context's file in the current project-view pane; with no pane provider or no
 * matching pane, selectIn does nothing.
 */
public class ProjectViewSelectInGroupTarget implements SelectInTarget {
  public boolean isAvailable(Project project) {
    return true;
  }

  @Override
  public boolean canSelect(SelectInContext context) {
    return context.getVirtualFile() != null;
  }

  @Override
  public void selectIn(SelectInContext context, boolean requestFocus) {
    ProjectViewCurrentPaneProvider provider = ProjectViewCurrentPaneProvider.getInstance(context.getProject());
    AbstractProjectViewPane pane = provider == null ? null : ProjectView.getInstance(context.getProject()).getProjectViewPaneById(provider.getCurrentPaneId());
    if (pane != null) pane.select(context.getSelectorInFile(), context.getVirtualFile(), requestFocus);
  }

  @Override
  public String getToolWindowId() {
    return "Project";
  }

  @Override
  public String getMinorViewId() {
    return null;
  }

  @Override
  public float getWeight() {
    return 1;
  }
}
