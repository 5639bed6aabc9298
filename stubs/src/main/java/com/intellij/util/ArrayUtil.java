// Stand-in for the IDE host: array helpers.
package com.intellij.util;

import java.util.Arrays;
import java.util.Collection;

public class ArrayUtil {
  public static final String[] EMPTY_STRING_ARRAY = new String[0];

  public static String[] prepend(String element, String[] array) {
    String[] result = new String[array.length + 1];
    result[0] = element;
    System.arraycopy(array, 0, result, 1, array.length);
    return result;
  }

  public static <T> boolean contains(T element, T[] array) {
    return array != null && Arrays.asList(array).contains(element);
  }

  public static String[] toStringArray(Collection<String> collection) {
    return collection == null ? EMPTY_STRING_ARRAY : collection.toArray(EMPTY_STRING_ARRAY);
  }
}
