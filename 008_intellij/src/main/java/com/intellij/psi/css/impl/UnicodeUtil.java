package com.intellij.psi.css.impl;

/**
 * Turns the escapes of CSS names (a backslash and up to six hex digits with an optional space, or a backslash and
 * a character) into the characters they stand for.
 */
final class UnicodeUtil {
  private UnicodeUtil() {
  }

  static String transformUnicodes(String text) {
    if (text == null || text.indexOf('\\') < 0) return text;
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c != '\\' || i + 1 >= text.length()) {
        result.append(c);
        continue;
      }
      int end = i + 1;
      while (end < text.length() && end < i + 7 && Character.digit(text.charAt(end), 16) >= 0) end++;
      if (end == i + 1) {
        result.append(text.charAt(++i));
        continue;
      }
      result.appendCodePoint(Integer.parseInt(text.substring(i + 1, end), 16));
      i = end - 1;
      if (end < text.length() && text.charAt(end) == ' ') i++;
    }
    return result.toString();
  }
}
