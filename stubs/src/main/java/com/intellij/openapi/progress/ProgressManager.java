// Stand-in for the IDE host: the progress of the running task (none here).
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ThrowableComputable;

/**
 * Keeps one progress indicator per thread while a task or process runs on the calling thread, then
 * calls the task's callbacks in order.
 */
public class ProgressManager {
  private static final ProgressManager INSTANCE = new com.intellij.openapi.progress.impl.ProgressManagerImpl();

  /** Throws when the running task's progress was canceled. */
  public static void checkCanceled() {
    ProgressIndicator indicator = ourIndicator.get();
    if (indicator != null) indicator.checkCanceled();
  }

  public static ProgressManager getInstance() {
    return INSTANCE;
  }

  /** The indicator of the task or process running on this thread, if any. */
  public ProgressIndicator getProgressIndicator() {
    return ourIndicator.get();
  }

  private static final ThreadLocal<ProgressIndicator> ourIndicator = new ThreadLocal<>();

  /**
   * Unlike the host, which runs a Backgroundable task on a pooled thread with visible progress,
   * every task here runs at once on the calling thread.
   */
  public void run(Task task) {
    ProgressIndicator indicator = new Indicator();
    ourIndicator.set(indicator);
    Throwable error = null;
    try {
      task.run(indicator);
    }
    catch (ProcessCanceledException e) {
      indicator.cancel();
    }
    catch (Throwable e) {
      error = e;
    }
    finally {
      ourIndicator.remove();
    }
    if (error != null) task.onThrowable(error);
    else if (indicator.isCanceled()) task.onCancel();
    else task.onSuccess();
    task.onFinished();
  }

  /**
   * The title, canBeCanceled and project are ignored, and no modal progress dialog is shown as the
   * host would.
   */
  public <T, E extends Exception> T runProcessWithProgressSynchronously(ThrowableComputable<T, E> process, String title, boolean canBeCanceled,
                                                                        Project project) throws E {
    ourIndicator.set(new Indicator());
    try {
      return process.compute();
    }
    finally {
      ourIndicator.remove();
    }
  }

  public boolean runProcessWithProgressSynchronously(Runnable process, String title, boolean canBeCanceled, Project project) {
    return runProcessWithProgressSynchronously(process, title, canBeCanceled, project, null);
  }

  /** Runs the process on this thread under a fresh indicator; false when it was cancelled. */
  public boolean runProcessWithProgressSynchronously(Runnable process, String title, boolean canBeCanceled, Project project,
                                                     javax.swing.JComponent parentComponent) {
    ProgressIndicator indicator = new Indicator();
    ourIndicator.set(indicator);
    try {
      process.run();
      return !indicator.isCanceled();
    }
    catch (ProcessCanceledException e) {
      return false;
    }
    finally {
      ourIndicator.remove();
    }
  }

  public boolean hasProgressIndicator() {
    return ourIndicator.get() != null;
  }

  private static final class Indicator implements ProgressIndicator {
    private volatile String myText;
    private volatile boolean myCanceled;
    @Override public void setText(String text) { myText = text; }
    @Override public String getText() { return myText; }
    @Override public void setFraction(double fraction) { }
    @Override public boolean isIndeterminate() { return false; }
    @Override public void setIndeterminate(boolean indeterminate) { }
    @Override public boolean isCanceled() { return myCanceled; }
    @Override public void cancel() { myCanceled = true; }
    @Override public void checkCanceled() { if (myCanceled) throw new ProcessCanceledException(); }
  }

  private static final ProgressManager ourInstance = new ProgressManager();
}
