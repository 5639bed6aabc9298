// Stand-in for the IDE host: processes values one by one until it says stop.
package com.intellij.util;

public interface Processor<T> {
  boolean process(T t);
}
