// Stand-in for the IDE host: string helpers.
package com.intellij.openapi.util.text;

public final class StringUtil {
  public static int compare(String s1, String s2, boolean ignoreCase) {
    if (s1 == null) return s2 == null ? 0 : -1;
    if (s2 == null) return 1;
    return ignoreCase ? s1.compareToIgnoreCase(s2) : s1.compareTo(s2);
  }
}
