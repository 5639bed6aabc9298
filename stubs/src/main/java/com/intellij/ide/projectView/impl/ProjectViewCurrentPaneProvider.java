// Stand-in for the IDE host: which pane of the project view is shown.
package com.intellij.ide.projectView.impl;

import com.intellij.ide.projectView.ProjectView;
import com.intellij.openapi.project.Project;

public interface ProjectViewCurrentPaneProvider {
  String getCurrentPaneId();

  static ProjectViewCurrentPaneProvider getInstance(Project project) {
    return ProjectView.getInstance(project) instanceof ProjectViewCurrentPaneProvider provider ? provider : null;
  }
}
