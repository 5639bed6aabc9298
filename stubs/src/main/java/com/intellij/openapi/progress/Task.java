// Stand-in for the IDE host: a task run with a progress indicator.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

public abstract class Task {
  protected final Project myProject;
  protected final String myTitle;

  protected Task(Project project, String title) {
    myProject = project;
    myTitle = title;
  }

  public abstract void run(ProgressIndicator indicator);

  public abstract static class Modal extends Task {
    public Modal(Project project, String title, boolean canBeCancelled) {
      super(project, title);
    }
  }
}
