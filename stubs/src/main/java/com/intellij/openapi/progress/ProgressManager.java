// Stand-in for the IDE host: runs tasks under a progress indicator; here they run at once on the calling thread.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ThrowableComputable;

public class ProgressManager {
  private static final ProgressManager INSTANCE = new ProgressManager();
  private static final ThreadLocal<ProgressIndicator> ourIndicator = new ThreadLocal<>();

  public static ProgressManager getInstance() {
    return INSTANCE;
  }

  public void run(Task task) {
    ProgressIndicator indicator = new Indicator();
    ourIndicator.set(indicator);
    try {
      task.run(indicator);
    }
    finally {
      ourIndicator.remove();
    }
  }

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

  public boolean hasProgressIndicator() {
    return ourIndicator.get() != null;
  }

  public ProgressIndicator getProgressIndicator() {
    return ourIndicator.get();
  }

  private static final class Indicator implements ProgressIndicator {
    @Override public void setText(String text) { }
    @Override public void setFraction(double fraction) { }
    @Override public boolean isIndeterminate() { return false; }
    @Override public boolean isCanceled() { return false; }
  }
}
