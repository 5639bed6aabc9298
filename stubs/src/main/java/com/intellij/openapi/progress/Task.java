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

  /** A modal task that computes a result; queue() runs it, getResult() gives the result (null when it threw). */
  public abstract static class WithResult<T, E extends Exception> extends Modal {
    private T myResult;
    private Throwable myError;

    public WithResult(Project project, String title, boolean canBeCancelled) {
      super(project, title, canBeCancelled);
    }

    protected abstract T compute(ProgressIndicator indicator) throws E;

    @Override
    public final void run(ProgressIndicator indicator) {
      try {
        myResult = compute(indicator);
      }
      catch (Throwable t) {
        myError = t;
      }
    }

    public T getResult() {
      return myResult;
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
