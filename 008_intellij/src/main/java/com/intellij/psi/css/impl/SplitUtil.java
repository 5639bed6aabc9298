package com.intellij.psi.css.impl;

import java.util.StringTokenizer;

/**
 * Splitting of attribute values such as a media list.
 */
public final class SplitUtil {
  private SplitUtil() {
  }

  /** True when one of the parts of str between the separator characters, trimmed, is item (case aside). */
  public static boolean contains(String str, String item, String separators) {
    StringTokenizer tokenizer = new StringTokenizer(str, separators);
    while (tokenizer.hasMoreTokens()) {
      if (tokenizer.nextToken().trim().equalsIgnoreCase(item)) return true;
    }
    return false;
  }
}
