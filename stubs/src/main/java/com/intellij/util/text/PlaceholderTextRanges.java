// Stand-in for the IDE host: the ranges of placeholders between a prefix and a suffix in a text.
package com.intellij.util.text;

import com.intellij.openapi.util.TextRange;

import java.util.LinkedHashSet;
import java.util.Set;

public final class PlaceholderTextRanges {
  /** The ranges between each prefix and the next suffix: inside them, or with them when useFullTextRange; with filterNested,
   *  a range that starts inside an earlier one is left out. */
  public static Set<TextRange> getPlaceholderRanges(String s, String prefix, String suffix, boolean useFullTextRange, boolean filterNested) {
    Set<TextRange> ranges = new LinkedHashSet<>();
    int from = 0;
    int depthEnd = -1;
    while (true) {
      int start = s.indexOf(prefix, from);
      if (start < 0) break;
      int end = s.indexOf(suffix, start + prefix.length());
      if (end < 0) break;
      if (!(filterNested && start < depthEnd)) {
        ranges.add(useFullTextRange ? new TextRange(start, end + suffix.length()) : new TextRange(start + prefix.length(), end));
      }
      depthEnd = Math.max(depthEnd, end);
      from = start + prefix.length();
    }
    return ranges;
  }
}
