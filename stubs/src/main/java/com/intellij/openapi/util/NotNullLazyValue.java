// Stand-in for the IDE host: a value computed on first use.
package com.intellij.openapi.util;

import java.util.function.Supplier;

public abstract class NotNullLazyValue<T> {
  public abstract T getValue();

  public static <T> NotNullLazyValue<T> atomicLazy(Supplier<? extends T> supplier) {
    return new NotNullLazyValue<>() {
      private volatile T myValue;

      @Override
      public synchronized T getValue() {
        if (myValue == null) myValue = supplier.get();
        return myValue;
      }
    };
  }

  /** The older name of {@link #atomicLazy}. */
  public static <T> NotNullLazyValue<T> createValue(Supplier<? extends T> supplier) {
    return atomicLazy(supplier);
  }

  public static <T> NotNullLazyValue<T> lazy(Supplier<? extends T> supplier) {
    return atomicLazy(supplier);
  }
}
