// Stand-in for the IDE host: a text range whose start is not after its end.
package com.intellij.openapi.util;

public class ProperTextRange extends TextRange {
  public ProperTextRange(int startOffset, int endOffset) {
    super(startOffset, endOffset);
    assertProperRange(this);
  }

  public static void assertProperRange(TextRange range) {
    if (range.getStartOffset() > range.getEndOffset() || range.getStartOffset() < 0) throw new AssertionError("Invalid range: " + range);
  }
}
