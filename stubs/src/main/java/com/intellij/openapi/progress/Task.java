// Stand-in for the IDE host: a task run under a progress indicator.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

public abstract class Task {
  protected Task(Project project, String title) {
  }

  public abstract void run(ProgressIndicator indicator);

  public void onCancel() {
  }

  public abstract static class Backgroundable extends Task {
    public Backgroundable(Project project, String title, boolean canBeCancelled, PerformInBackgroundOption backgroundOption) {
      super(project, title);
    }
  }

  public abstract static class Modal extends Task {
    public Modal(Project project, String title, boolean canBeCancelled) {
      super(project, title);
    }
  }
}
