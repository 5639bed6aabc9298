// Stand-in for the IDE host: char array helpers.
package com.intellij.util.text;

public class CharArrayUtil {
  /** The characters behind the sequence when it is backed by an array that can be read directly; here never. */
  /** Whether the text holds the string at the offset. */
  public static boolean regionMatches(CharSequence text, int offset, CharSequence s) {
    if (offset < 0 || offset + s.length() > text.length()) return false;
    for (int i = 0; i < s.length(); i++) {
      if (text.charAt(offset + i) != s.charAt(i)) return false;
    }
    return true;
  }

  public static char[] fromSequenceWithoutCopying(CharSequence seq) {
    return null;
  }
}
