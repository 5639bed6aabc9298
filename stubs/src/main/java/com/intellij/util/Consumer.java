// Stand-in for the IDE host: a consumer of values.
package com.intellij.util;

public interface Consumer<T> {
  void consume(T t);
}
