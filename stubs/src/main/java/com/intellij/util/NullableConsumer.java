// Stand-in for the IDE host: takes a value that may be null.
package com.intellij.util;

public interface NullableConsumer<T> {
  void consume(T t);
}
