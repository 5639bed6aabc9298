// Stand-in for the IDE host: the white space wanted between two blocks.
package com.intellij.formatting;

/**
 * Holds the space and line-feed bounds that FormatterImpl reads directly; between blocks with the
 * read-only instance, the existing white space is left as it is.
 */
public class Spacing {
  private static final Spacing READ_ONLY = new Spacing(0, 0, 0, true, 0, true);
  final int myMinSpaces;
  final int myMaxSpaces;
  final int myMinLineFeeds;
  final boolean myKeepLineBreaks;
  final int myKeepBlankLines;
  final boolean myReadOnly;

  private Spacing(int minSpaces, int maxSpaces, int minLineFeeds, boolean keepLineBreaks, int keepBlankLines, boolean readOnly) {
    myMinSpaces = minSpaces;
    myMaxSpaces = maxSpaces;
    myMinLineFeeds = minLineFeeds;
    myKeepLineBreaks = keepLineBreaks;
    myKeepBlankLines = keepBlankLines;
    myReadOnly = readOnly;
  }

  public static Spacing createSpacing(int minSpaces, int maxSpaces, int minLineFeeds, boolean keepLineBreaks, int keepBlankLines) {
    return new Spacing(minSpaces, maxSpaces, minLineFeeds, keepLineBreaks, keepBlankLines, false);
  }

  public static Spacing getReadOnlySpacing() {
    return READ_ONLY;
  }
}
