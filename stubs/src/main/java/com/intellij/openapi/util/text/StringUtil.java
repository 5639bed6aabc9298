// Stand-in for the IDE host: string helpers.
package com.intellij.openapi.util.text;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class StringUtil {
  /** The parts of the text between the separator characters. */
  public static Iterable<String> tokenize(String text, String separators) {
    List<String> result = new ArrayList<>();
    StringTokenizer tokenizer = new StringTokenizer(text, separators);
    while (tokenizer.hasMoreTokens()) result.add(tokenizer.nextToken());
    return result;
  }

  /** A function that puts a backslash before each of the given characters. */
  public static com.intellij.util.Function<String, String> escaper(boolean escapeSlash, String additionalChars) {
    return s -> {
      StringBuilder result = new StringBuilder();
      for (char c : s.toCharArray()) {
        if (additionalChars != null && additionalChars.indexOf(c) >= 0 || escapeSlash && c == '/') result.append('\\');
        result.append(c);
      }
      return result.toString();
    };
  }

  public static java.util.List<String> split(String s, String separator) {
    java.util.List<String> result = new java.util.ArrayList<>();
    int start = 0;
    while (true) {
      int end = s.indexOf(separator, start);
      String part = end < 0 ? s.substring(start) : s.substring(start, end);
      if (!part.isEmpty()) result.add(part);
      if (end < 0) return result;
      start = end + separator.length();
    }
  }

  public static String join(java.util.Collection<String> strings, String separator) {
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
