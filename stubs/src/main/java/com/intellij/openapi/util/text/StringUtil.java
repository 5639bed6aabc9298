// Stand-in for the IDE host: string helpers.
package com.intellij.openapi.util.text;

import com.intellij.util.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StringUtil {
  /** A function that puts a backslash before each of the given characters. */
  public static Function<String, String> escaper(boolean escapeSlash, String additionalChars) {
    return s -> {
      StringBuilder result = new StringBuilder();
      for (char c : s.toCharArray()) {
        if (additionalChars != null && additionalChars.indexOf(c) >= 0 || escapeSlash && c == '/') result.append('\\');
        result.append(c);
      }
      return result.toString();
    };
  }

  public static List<String> split(String s, String separator) {
    List<String> result = new ArrayList<>();
    int start = 0;
    while (true) {
      int end = s.indexOf(separator, start);
      String part = end < 0 ? s.substring(start) : s.substring(start, end);
      if (!part.isEmpty()) result.add(part);
      if (end < 0) return result;
      start = end + separator.length();
    }
  }

  public static String join(Collection<String> strings, String separator) {
    return String.join(separator, strings);
  }

  public static boolean isEmpty(String s) {
    return s == null || s.isEmpty();
  }

  public static boolean isEmptyOrSpaces(String s) {
    return s == null || s.trim().isEmpty();
  }

  public static boolean isJavaIdentifier(String s) {
    if (s.isEmpty() || !Character.isJavaIdentifierStart(s.charAt(0))) return false;
    for (int i = 1; i < s.length(); i++) if (!Character.isJavaIdentifierPart(s.charAt(i))) return false;
    return true;
  }
}
