// Stand-in for the IDE host: string helpers.
package com.intellij.openapi.util.text;

import java.util.Collection;

public class StringUtil {
  public static boolean isEmpty(String s) {
    return s == null || s.isEmpty();
  }

  public static boolean isNotEmpty(String s) {
    return !isEmpty(s);
  }

  public static boolean isEmptyOrSpaces(String s) {
    return s == null || s.trim().isEmpty();
  }

  public static String join(Collection<String> strings, String separator) {
    return String.join(separator, strings);
  }

  public static boolean startsWith(CharSequence text, CharSequence prefix) {
    return text.toString().startsWith(prefix.toString());
  }

  public static boolean equals(String a, String b) {
    return a == null ? b == null : a.equals(b);
  }

  public static String notNullize(String s) {
    return s == null ? "" : s;
  }
}
