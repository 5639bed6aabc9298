// Stand-in for the IDE host: the running application.
package com.intellij.openapi.application;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.ThrowableComputable;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public interface Application extends ComponentManager {
  default boolean isWriteAccessAllowed() {
    return true;
  }

  void runReadAction(Runnable action);

  <T> T runReadAction(Computable<T> computation);

  <T, E extends Throwable> T runReadAction(ThrowableComputable<T, E> computation) throws E;

  void runWriteAction(Runnable action);

  <T> T runWriteAction(Computable<T> computation);

  <T, E extends Throwable> T runWriteAction(ThrowableComputable<T, E> computation) throws E;

  /** Starts a write action that lasts until the token is finished (write actions here take no lock that spans calls). */
  default AccessToken acquireWriteActionLock(Class<?> clazz) {
    return new AccessToken() {
      public void finish() {
      }
    };
  }

  void invokeLater(Runnable runnable);

  default void invokeLater(Runnable runnable, ModalityState state) {
    invokeLater(runnable);
  }

  void invokeAndWait(Runnable runnable);

  /** Quits the application (the stand-in stays up). */
  default void exit(boolean force, boolean exitConfirmed, boolean restart) {
  }

  boolean isDispatchThread();

  /** Internal mode: the idea.is.internal system property. */
  default boolean isInternal() {
    return Boolean.getBoolean("idea.is.internal");
  }

  boolean isUnitTestMode();

  boolean isHeadlessEnvironment();

  Future<?> executeOnPooledThread(Runnable action);

  <T> Future<T> executeOnPooledThread(Callable<T> action);

  default void assertWriteAccessAllowed() {
  }

  default void assertReadAccessAllowed() {
  }

  default void assertIsDispatchThread() {
  }

  default void invokeAndWait(Runnable runnable, com.intellij.openapi.application.ModalityState state) {
    invokeAndWait(runnable);
  }
}
