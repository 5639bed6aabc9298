// Stand-in for the IDE host (the Python plug-in): names are looked up in a project's interpreter.
package com.jetbrains.extenstions;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;

public class ProjectSdkContextAnchor implements ContextAnchor {
  private final Project myProject;

  public ProjectSdkContextAnchor(Project project, Sdk sdk) {
    myProject = project;
  }

  @Override
  public Project getProject() {
    return myProject;
  }
}
