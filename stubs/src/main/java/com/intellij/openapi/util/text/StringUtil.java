// Stand-in for the IDE host: string helpers.
package com.intellij.openapi.util.text;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class StringUtil {
  public static int compare(String s1, String s2, boolean ignoreCase) {
    if (s1 == null) return s2 == null ? 0 : -1;
    if (s2 == null) return 1;
    return ignoreCase ? s1.compareToIgnoreCase(s2) : s1.compareTo(s2);
  }

  /** The parts of the text between the separator characters. */
  public static Iterable<String> tokenize(String text, String separators) {
    List<String> result = new ArrayList<>();
    StringTokenizer tokenizer = new StringTokenizer(text, separators);
    while (tokenizer.hasMoreTokens()) result.add(tokenizer.nextToken());
    return result;
  }
}
