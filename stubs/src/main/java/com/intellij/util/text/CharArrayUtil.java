// Stand-in for the IDE host: char array helpers.
package com.intellij.util.text;

public class CharArrayUtil {
  /** The characters behind the sequence when it is backed by an array that can be read directly; here never. */
  public static char[] fromSequenceWithoutCopying(CharSequence seq) {
    return null;
  }
}
