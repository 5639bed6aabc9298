// Stand-in for the IDE host (the Docker plug-in): maps an array element by element.
package com.intellij.docker.agent;

import java.lang.reflect.Array;

public abstract class ArrayMapping<S, T> {
  protected abstract T mapElement(S source);

  @SuppressWarnings("unchecked")
  public T[] map(S[] sources, Class<T> targetClass) {
    if (sources == null) {
      return null;
    }
    T[] result = (T[])Array.newInstance(targetClass, sources.length);
    for (int i = 0; i < sources.length; i++) {
      result[i] = mapElement(sources[i]);
    }
    return result;
  }
}
