// Stand-in for the IDE host: a range of offsets in a text.
package com.intellij.openapi.util;

public class TextRange {
  private final int myStartOffset;
  private final int myEndOffset;

  /**
   * The IDE's TextRange checks that the start offset is not negative and not after the end; this
   * stub takes any pair without a check.
   */
  public TextRange(int startOffset, int endOffset) {
    myStartOffset = startOffset;
    myEndOffset = endOffset;
  }

  public static final TextRange EMPTY_RANGE = new TextRange(0, 0);

  public static TextRange create(int startOffset, int endOffset) {
    return new TextRange(startOffset, endOffset);
  }

  public static TextRange allOf(String s) {
    return new TextRange(0, s.length());
  }

  public boolean isEmpty() {
    return myStartOffset >= myEndOffset;
  }

  public TextRange grown(int lengthDelta) {
    return from(myStartOffset, getLength() + lengthDelta);
  }

  public String substring(CharSequence text) {
    return text.subSequence(myStartOffset, myEndOffset).toString();
  }

  public static TextRange from(int offset, int length) {
    return new TextRange(offset, offset + length);
  }

  public int getStartOffset() {
    return myStartOffset;
  }

  public int getEndOffset() {
    return myEndOffset;
  }

  public int getLength() {
    return myEndOffset - myStartOffset;
  }

  public String substring(String text) {
    return text.substring(myStartOffset, myEndOffset);
  }

  public boolean containsOffset(int offset) {
    return myStartOffset <= offset && offset <= myEndOffset;
  }

  public boolean contains(TextRange range) {
    return myStartOffset <= range.getStartOffset() && range.getEndOffset() <= myEndOffset;
  }

  public boolean contains(int offset) {
    return myStartOffset <= offset && offset < myEndOffset;
  }

  public boolean equalsToRange(int startOffset, int endOffset) {
    return startOffset == myStartOffset && endOffset == myEndOffset;
  }

  /** The range from the earlier start to the later end of the two. */
  public TextRange union(TextRange range) {
    return new TextRange(Math.min(myStartOffset, range.getStartOffset()), Math.max(myEndOffset, range.getEndOffset()));
  }

  public TextRange shiftRight(int delta) {
    return new TextRange(myStartOffset + delta, myEndOffset + delta);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TextRange r && r.myStartOffset == myStartOffset && r.myEndOffset == myEndOffset;
  }

  @Override
  public int hashCode() {
    return myStartOffset * 31 + myEndOffset;
  }

  @Override
  public String toString() {
    return "(" + myStartOffset + "," + myEndOffset + ")";
  }
}
