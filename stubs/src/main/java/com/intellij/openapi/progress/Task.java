// Stand-in for the IDE host: a task run under a progress indicator.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

public abstract class Task {
  protected final Project myProject;
  protected final String myTitle;

  protected Task(Project project, String title) {
    myProject = project;
    myTitle = title;
  }

  public String getTitle() {
    return myTitle;
  }

  public abstract void run(ProgressIndicator indicator);

  public void onCancel() {
  }

  /** After run() ended normally and was not cancelled. */
  public void onSuccess() {
  }

  /** After run() threw. */
  public void onThrowable(Throwable error) {
    com.intellij.openapi.diagnostic.Logger.getInstance(Task.class).error(error);
  }

  /** After run() ended in any way. */
  public void onFinished() {
  }

  public abstract static class Backgroundable extends Task {
    public Backgroundable(Project project, String title, boolean canBeCancelled, PerformInBackgroundOption backgroundOption) {
      super(project, title);
    }

    public Backgroundable(Project project, String title, boolean canBeCancelled) {
      super(project, title);
    }

    public Backgroundable(Project project, String title) {
      super(project, title);
    }
  }

  public abstract static class Modal extends Task {
    public Modal(Project project, String title, boolean canBeCancelled) {
      super(project, title);
    }
  }

  public Project getProject() {
    return myProject;
  }

  /** Runs the task at once on this thread under a progress indicator. */
  public void queue() {
    ProgressManager.getInstance().run(this);
  }
}
