// Stand-in for the IDE host: array helpers.
package com.intellij.util;

import java.lang.reflect.Array;
import java.util.Collection;

public class ArrayUtil {
  @SuppressWarnings("unchecked")
  public static <T> T[] toObjectArray(Collection<? extends T> collection, Class<T> aClass) {
    return collection.toArray((T[])Array.newInstance(aClass, collection.size()));
  }
}
