// Stand-in for the IDE host: the application's progress manager, which also runs background tasks on a pool thread.
package com.intellij.openapi.progress.impl;

import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public class ProgressManagerImpl extends ProgressManager {
  /** Runs the task under the given indicator on a pool thread, then its callbacks and the continuation; the future ends with them. */
  public Future<?> runProcessWithProgressAsynchronously(Task.Backgroundable task, ProgressIndicator indicator, Runnable continuation) {
    return CompletableFuture.runAsync(() -> {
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
      if (error != null) task.onThrowable(error);
      else if (indicator.isCanceled()) task.onCancel();
      else task.onSuccess();
      task.onFinished();
      if (continuation != null) continuation.run();
    });
  }
}
