// Stand-in for the IDE host: the project view of a project and its panes.
package com.intellij.ide.projectView;

import com.intellij.ide.projectView.impl.AbstractProjectViewPane;
import com.intellij.ide.projectView.impl.ProjectViewImpl;
import com.intellij.openapi.project.Project;

public abstract class ProjectView {
  public static ProjectView getInstance(Project project) {
    return project.getService(ProjectViewImpl.class);
  }

  public abstract AbstractProjectViewPane getProjectViewPaneById(String id);
}
