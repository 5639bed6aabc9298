// Stand-in for the IDE host: waiting for work of another thread while the progress can be cancelled.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.progress.ProgressIndicator;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class ProgressIndicatorUtils {
  /** The future's result; its failure is thrown as the failure's cause, a cancelled indicator as its cancellation. */
  public static <T> T awaitWithCheckCanceled(Future<T> future, ProgressIndicator indicator) {
    while (true) {
      if (indicator != null) indicator.checkCanceled();
      try {
        return future.get(10, TimeUnit.MILLISECONDS);
      }
      catch (TimeoutException ignored) {
      }
      catch (ExecutionException e) {
        com.intellij.util.ExceptionUtil.rethrow(e.getCause());
      }
      catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
  }
}
