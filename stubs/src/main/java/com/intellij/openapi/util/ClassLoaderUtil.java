// Stand-in for the IDE host: runs code with a given context class loader.
package com.intellij.openapi.util;

import com.intellij.util.ThrowableRunnable;

public final class ClassLoaderUtil {
  public static <E extends Throwable> void runWithClassLoader(ClassLoader classLoader, ThrowableRunnable<E> runnable) throws E {
    Thread thread = Thread.currentThread();
    ClassLoader old = thread.getContextClassLoader();
    thread.setContextClassLoader(classLoader);
    try {
      runnable.run();
    }
    finally {
      thread.setContextClassLoader(old);
    }
  }

  public static <T, E extends Throwable> T runWithClassLoader(ClassLoader classLoader, ThrowableComputable<T, E> computable) throws E {
    Thread thread = Thread.currentThread();
    ClassLoader old = thread.getContextClassLoader();
    thread.setContextClassLoader(classLoader);
    try {
      return computable.compute();
    }
    finally {
      thread.setContextClassLoader(old);
    }
  }
}
