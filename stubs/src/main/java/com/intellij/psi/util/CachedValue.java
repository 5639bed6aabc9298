// Stand-in for the IDE host: a value computed on demand.
package com.intellij.psi.util;

public interface CachedValue<T> {
  T getValue();
}
