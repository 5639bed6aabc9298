// Stand-in for the IDE host: something that produces a value on request.
package com.intellij.util;

public interface Producer<T> extends java.util.function.Supplier<T> {
  T produce();

  @Override
  default T get() {
    return produce();
  }
}
