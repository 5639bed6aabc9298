// Stand-in for the IDE host: the files an analysis runs over (here: a whole project).
package com.intellij.analysis;

import com.intellij.openapi.project.Project;

public class AnalysisScope {
  private final Project myProject;

  public AnalysisScope(Project project) {
    myProject = project;
  }

  public Project getProject() {
    return myProject;
  }
}
