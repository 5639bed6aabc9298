// Stand-in for the IDE host: null-safe comparisons.
package com.intellij.openapi.util;

import java.util.Objects;

public final class Comparing {
  /** The same elements, counted, in any order. */
  public static <T> boolean haveEqualElements(java.util.Collection<? extends T> a, java.util.Collection<? extends T> b) {
    if (a.size() != b.size()) return false;
    java.util.Map<T, Integer> counts = new java.util.HashMap<>();
    for (T t : a) counts.merge(t, 1, Integer::sum);
    for (T t : b) if (counts.merge(t, -1, Integer::sum) < 0) return false;
    return true;
  }

  public static <T> boolean equal(T o1, T o2) {
    return Objects.equals(o1, o2);
  }

  public static boolean equal(String s1, String s2, boolean caseSensitive) {
    if (s1 == null || s2 == null) return s1 == s2;
    return caseSensitive ? s1.equals(s2) : s1.equalsIgnoreCase(s2);
  }

  public static boolean strEqual(String s1, String s2) {
    return Objects.equals(s1 == null ? "" : s1, s2 == null ? "" : s2);
  }
}
