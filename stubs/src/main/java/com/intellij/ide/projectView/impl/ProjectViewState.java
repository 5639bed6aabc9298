// Stand-in for the IDE host: the project view's stored options (folders are always on top).
package com.intellij.ide.projectView.impl;

import com.intellij.openapi.project.Project;

public final class ProjectViewState {
  private static final ProjectViewState STATE = new ProjectViewState();

  public static ProjectViewState getInstance(Project project) {
    return STATE;
  }

  public boolean getFoldersAlwaysOnTop() {
    return true;
  }
}
