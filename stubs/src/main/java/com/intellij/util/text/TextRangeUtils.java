// Stand-in for the IDE host: splitting a text into ranges at a delimiter.
package com.intellij.util.text;

import com.intellij.openapi.util.TextRange;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import java.util.ArrayList;
import java.util.List;

public final class TextRangeUtils {
  /** The ranges of the pieces of the text between delimiters (each with its delimiter when includeDelimiter). */
  public static Sequence<TextRange> splitToTextRanges(CharSequence text, String delimiter, boolean includeDelimiter) {
    List<TextRange> ranges = new ArrayList<>();
    String s = text.toString();
    int start = 0;
    while (true) {
      int index = delimiter.isEmpty() ? -1 : s.indexOf(delimiter, start);
      if (index < 0) {
        ranges.add(new TextRange(start, s.length()));
        break;
      }
      ranges.add(new TextRange(start, includeDelimiter ? index + delimiter.length() : index));
      start = index + delimiter.length();
    }
    return SequencesKt.asSequence(ranges.iterator());
  }
}
