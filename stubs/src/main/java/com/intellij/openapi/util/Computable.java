// Stand-in for the IDE host: a computation that returns a value.
package com.intellij.openapi.util;

public interface Computable<T> {
  T compute();

  /** Computes the value once, on first use. */
  abstract class NotNullCachedComputable<T> implements Computable<T> {
    private T myValue;

    protected abstract T internalCompute();

    @Override
    public final synchronized T compute() {
      if (myValue == null) myValue = internalCompute();
      return myValue;
    }
  }

  class PredefinedValueComputable<T> implements Computable<T> {
    private final T myValue;

    public PredefinedValueComputable(T value) {
      myValue = value;
    }

    @Override
    public T compute() {
      return myValue;
    }
  }
}
