// Stand-in for the IDE host: array helpers.
package com.intellij.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Arrays;

/**
 * Array helpers built from plain JDK calls and loops. Searches compare with equals and accept
 * null. reverseArray and prepend return new arrays.
 */
public class ArrayUtil {
  @SuppressWarnings("unchecked")
  public static <T> T[] toObjectArray(Collection<? extends T> collection, Class<T> aClass) {
    return collection.toArray((T[])Array.newInstance(aClass, collection.size()));
  }

  public static Object[] toObjectArray(Collection<?> collection) {
    return collection.toArray();
  }

  public static String[] toStringArray(Collection<String> collection) {
    return collection.toArray(new String[0]);
  }

  public static <T> T[] reverseArray(T[] array) {
    T[] result = array.clone();
    for (int i = 0; i < array.length; i++) result[i] = array[array.length - 1 - i];
    return result;
  }

  public static <T> boolean contains(T o, T[] objects) {
    for (T object : objects) if (java.util.Objects.equals(o, object)) return true;
    return false;
  }

  public static <T> int find(T[] src, T obj) {
    for (int i = 0; i < src.length; i++) if (src[i] == null ? obj == null : src[i].equals(obj)) return i;
    return -1;
  }

  public static <T> int indexOf(T[] objects, T object) {
    return find(objects, object);
  }

  public static <E> boolean startsWith(E[] array, E[] prefix) {
    if (prefix.length > array.length) return false;
    for (int i = 0; i < prefix.length; i++) if (!java.util.Objects.equals(array[i], prefix[i])) return false;
    return true;
  }

  public static final String[] EMPTY_STRING_ARRAY = new String[0];

  public static String[] prepend(String element, String[] array) {
    String[] result = new String[array.length + 1];
    result[0] = element;
    System.arraycopy(array, 0, result, 1, array.length);
    return result;
  }
}
