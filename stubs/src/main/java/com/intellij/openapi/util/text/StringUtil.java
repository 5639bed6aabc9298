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
}
