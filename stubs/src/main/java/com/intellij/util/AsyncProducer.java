// Stand-in for the IDE host: produces a value and hands it to a consumer (maybe later, on another thread).
package com.intellij.util;

public interface AsyncProducer<T> {
  void produce(Consumer<T> consumer);
}
