// Stand-in for the IDE host: a read action run in the background; here it runs once on the given executor, under read
// access (there is no indexing to wait for and nothing to coalesce with).
package com.intellij.openapi.application;

import com.intellij.openapi.project.Project;
import org.jetbrains.concurrency.CancellablePromise;
import org.jetbrains.concurrency.FutureCancellablePromise;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public class NonBlockingReadAction<T> {
  private final Callable<? extends T> myAction;

  NonBlockingReadAction(Callable<? extends T> action) {
    myAction = action;
  }

  public NonBlockingReadAction<T> inSmartMode(Project project) {
    return this;
  }

  public NonBlockingReadAction<T> coalesceBy(Object... equality) {
    return this;
  }

  /** Runs the action on this thread under read access and gives its result. */
  public T executeSynchronously() {
    return ReadAction.compute(() -> {
      try {
        return myAction.call();
      }
      catch (RuntimeException e) {
        throw e;
      }
      catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
  }

  public CancellablePromise<T> submit(Executor executor) {
    CompletableFuture<T> future = new CompletableFuture<>();
    executor.execute(() -> {
      try {
        future.complete(ReadAction.compute(() -> myAction.call()));
      }
      catch (Throwable e) {
        future.completeExceptionally(e);
      }
    });
    return new FutureCancellablePromise<>(future);
  }
}
