// Stand-in for the IDE host: read access to the model (there is one thread of model access here).
package com.intellij.openapi.application;

public final class ReadAction {
  public static <T, E extends Throwable> T compute(com.intellij.openapi.util.ThrowableComputable<T, E> action) throws E {
    return ApplicationManager.getApplication().runReadAction(action);
  }

  public static <E extends Throwable> void run(com.intellij.util.ThrowableRunnable<E> action) throws E {
    ApplicationManager.getApplication().runReadAction((com.intellij.openapi.util.ThrowableComputable<Object, E>) () -> {
      action.run();
      return null;
    });
  }

  public static <T> NonBlockingReadAction<T> nonBlocking(java.util.concurrent.Callable<? extends T> task) {
    return new NonBlockingReadAction<>(task);
  }

  public static AccessToken start() {
    return new AccessToken() {
      @Override
      public void finish() {
      }
    };
  }
}
