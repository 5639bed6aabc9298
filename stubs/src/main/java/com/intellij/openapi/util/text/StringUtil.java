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

  /** The non-empty parts between separators. */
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

  public static String replace(String text, String oldS, String newS) {
    return text.replace(oldS, newS);
  }

  public static boolean isEmpty(String s) {
    return s == null || s.isEmpty();
  }
}
