// Stand-in for the IDE host: processes values one by one; false stops.
package com.intellij.util;

public interface Processor<T> {
  boolean process(T t);
}
