// Stand-in for the IDE host: regular-expression helpers.
package com.intellij.util;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PatternUtil {
  /** The first group of the first line that the pattern matches whole, or null. */
  public static String getFirstMatch(List<String> lines, Pattern pattern) {
    for (String line : lines) {
      Matcher matcher = pattern.matcher(line);
      if (matcher.matches()) return matcher.group(1);
    }
    return null;
  }
}
