// Stand-in for the IDE host: what a diff window shows.
package com.intellij.openapi.diff;

import com.intellij.openapi.project.Project;

public abstract class DiffRequest {
  private final Project myProject;
  private String myWindowTitle;

  protected DiffRequest(Project project) {
    myProject = project;
  }

  public Project getProject() {
    return myProject;
  }

  public abstract DiffContent[] getContents();

  public abstract String[] getContentTitles();

  public String getWindowTitle() {
    return myWindowTitle;
  }

  public void setWindowTitle(String windowTitle) {
    myWindowTitle = windowTitle;
  }
}
