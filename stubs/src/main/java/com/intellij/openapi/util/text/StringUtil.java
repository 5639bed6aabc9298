// Stand-in for the IDE host: string helpers.
package com.intellij.openapi.util.text;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Collection;

public class StringUtil {
  public static String[] splitByLines(String string) {
    // String.split keeps empty lines between text and drops only trailing ones. The IDE's
    // one-argument splitByLines leaves out every empty line.
    return string.split("\\r\\n|\\n|\\r");
  }

  /** The value without one pair of surrounding single or double quotes. */
  /** A byte count in the largest unit that keeps it at least 1 (B, KB, MB, GB, TB; units of 1024), with up to two decimals. */
  public static String formatFileSize(long fileSize) {
    String[] units = {"B", "KB", "MB", "GB", "TB"};
    double size = fileSize;
    int unit = 0;
    while (size >= 1024 && unit < units.length - 1) {
      size /= 1024;
      unit++;
    }
    return new java.text.DecimalFormat("0.##", java.text.DecimalFormatSymbols.getInstance(java.util.Locale.US)).format(size) + " " + units[unit];
  }

  public static String stripQuotesAroundValue(String value) {
    // Only a matching pair is removed here. The IDE's helper strips a leading quote and a trailing
    // quote each on its own, so "abc gives abc there but stays unchanged here.
    if (value.length() >= 2 && (value.startsWith("\"") && value.endsWith("\"") || value.startsWith("'") && value.endsWith("'"))) {
      return value.substring(1, value.length() - 1);
    }
    return value;
  }

  public static List<String> splitByLinesKeepSeparators(String string) {
    List<String> result = new ArrayList<>();
    int start = 0;
    for (int i = 0; i < string.length(); i++) {
      char c = string.charAt(i);
      if (c == '\n' || c == '\r') {
        if (c == '\r' && i + 1 < string.length() && string.charAt(i + 1) == '\n') i++;
        result.add(string.substring(start, i + 1));
        start = i + 1;
      }
    }
    if (start < string.length()) result.add(string.substring(start));
    return result;
  }

  public static int compare(String s1, String s2, boolean ignoreCase) {
    if (s1 == null) return s2 == null ? 0 : -1;
    if (s2 == null) return 1;
    return ignoreCase ? s1.compareToIgnoreCase(s2) : s1.compareTo(s2);
  }

  /** The parts of the text between the separator characters. */
  public static Iterable<String> tokenize(String text, String separators) {
    List<String> result = new ArrayList<>();
    StringTokenizer tokenizer = new StringTokenizer(text, separators);
    while (tokenizer.hasMoreTokens()) result.add(tokenizer.nextToken());
    return result;
  }

  public static boolean equals(CharSequence s1, CharSequence s2) {
    return s1 == null ? s2 == null : s2 != null && s1.toString().contentEquals(s2);
  }

  /** The non-empty parts between separators. */
  public static List<String> split(String s, String separator) {
    List<String> result = new ArrayList<>();
    int start = 0;
    while (true) {
      int end = s.indexOf(separator, start);
      String part = end < 0 ? s.substring(start) : s.substring(start, end);
      if (!part.isEmpty()) result.add(part);
      if (end < 0) return result;
      start = end + separator.length();
    }
  }

  public static String replace(String text, String oldS, String newS) {
    return text.replace(oldS, newS);
  }

  public static boolean isEmpty(String s) {
    return s == null || s.isEmpty();
  }

  public static boolean isEmpty(CharSequence s) {
    return s == null || s.length() == 0;
  }

  public static boolean isNotEmpty(String s) {
    return !isEmpty(s);
  }

  public static int parseInt(String string, int defaultValue) {
    if (string == null) return defaultValue;
    try {
      return Integer.parseInt(string);
    }
    catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public static boolean endsWith(CharSequence text, String suffix) {
    return text.toString().endsWith(suffix);
  }

  public static int indexOf(CharSequence text, char c) {
    return text.toString().indexOf(c);
  }

  public static <T> String join(T[] items, java.util.function.Function<? super T, String> toString, String separator) {
    StringBuilder result = new StringBuilder();
    for (T item : items) {
      if (result.length() > 0) result.append(separator);
      result.append(toString.apply(item));
    }
    return result.toString();
  }

  public static String join(String[] strings, String separator) {
    return String.join(separator, strings);
  }

  /** Whether the text stands between a pair of the same quotes (single or double). */
  public static boolean isQuotedString(String s) {
    return s.length() > 1 && (s.charAt(0) == '"' || s.charAt(0) == '\'') && s.charAt(s.length() - 1) == s.charAt(0);
  }

  /** The text without the quotes (single or double) around it. */
  public static String unquoteString(String s) {
    return s.isEmpty() || s.charAt(0) != '"' && s.charAt(0) != '\'' ? s : unquoteString(s, s.charAt(0));
  }

  public static String unquoteString(String s, char quotationChar) {
    if (s.length() >= 2 && s.charAt(0) == quotationChar && s.charAt(s.length() - 1) == quotationChar) return s.substring(1, s.length() - 1);
    return s;
  }

  public static String repeatSymbol(char c, int count) {
    return String.valueOf(c).repeat(Math.max(count, 0));
  }

  public static boolean isEmptyOrSpaces(String s) {
    return s == null || s.trim().isEmpty();
  }

  public static String notNullize(String s) {
    return s == null ? "" : s;
  }

  public static String notNullize(String s, String defaultValue) {
    return s == null ? defaultValue : s;
  }

  public static String trim(String s) {
    return s == null ? null : s.trim();
  }

  public static String trimStart(String s, String prefix) {
    return s.startsWith(prefix) ? s.substring(prefix.length()) : s;
  }

  public static String trimEnd(String s, String suffix) {
    return s.endsWith(suffix) ? s.substring(0, s.length() - suffix.length()) : s;
  }

  public static String toLowerCase(String s) {
    return s == null ? null : s.toLowerCase(java.util.Locale.ROOT);
  }

  public static String decapitalize(String s) {
    // The IDE's decapitalize follows java.beans.Introspector and leaves a name that starts with
    // two capitals unchanged, so "URL" stays "URL". This stub always lowers the first letter, so
    // "URL" gives "uRL".
    return s == null || s.isEmpty() ? s : Character.toLowerCase(s.charAt(0)) + s.substring(1);
  }

  public static String capitalize(String s) {
    return s == null || s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
  }

  public static String convertLineSeparators(String text) {
    return text.replace("\r\n", "\n").replace('\r', '\n');
  }

  public static String join(Collection<String> strings, String separator) {
    return String.join(separator, strings);
  }

  public static boolean startsWith(CharSequence text, CharSequence prefix) {
    return text.toString().startsWith(prefix.toString());
  }

  /** A function that puts a backslash before each of the given characters. */
  public static com.intellij.util.Function<String, String> escaper(boolean escapeSlash, String additionalChars) {
    return s -> {
      StringBuilder result = new StringBuilder();
      for (char c : s.toCharArray()) {
        if (additionalChars != null && additionalChars.indexOf(c) >= 0 || escapeSlash && c == '/') result.append('\\');
        result.append(c);
      }
      return result.toString();
    };
  }

  public static boolean isJavaIdentifier(String s) {
    if (s.isEmpty() || !Character.isJavaIdentifierStart(s.charAt(0))) return false;
    for (int i = 1; i < s.length(); i++) if (!Character.isJavaIdentifierPart(s.charAt(i))) return false;
    return true;
  }

  public static String escapeXml(String text) {
    return text == null ? null : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
  }

  public static String capitalizeWords(String text, boolean allWords) {
    StringBuilder result = new StringBuilder();
    boolean start = true;
    boolean first = true;
    for (char c : text.toCharArray()) {
      result.append(start && (allWords || first) ? Character.toUpperCase(c) : c);
      if (start && !Character.isWhitespace(c)) first = false;
      start = Character.isWhitespace(c);
    }
    return result.toString();
  }

  public static boolean containsIgnoreCase(String where, String what) {
    return where.toLowerCase(java.util.Locale.ROOT).contains(what.toLowerCase(java.util.Locale.ROOT));
  }

  /** The first maxLength characters of the text, with "..." after them when it was longer and appendEllipsis is set. */
  public static String first(String text, int maxLength, boolean appendEllipsis) {
    return text.length() > maxLength ? text.substring(0, maxLength) + (appendEllipsis ? "..." : "") : text;
  }

  /** The text without its HTML tags (and, when asked, without the content of its style elements). */
  public static String removeHtmlTags(String htmlString, boolean isRemoveStyleTag) {
    String text = isRemoveStyleTag ? htmlString.replaceAll("(?is)<style[^>]*>.*?</style>", "") : htmlString;
    return text.replaceAll("<[^>]*>", "");
  }

  /** Quotes escaped with a backslash. */
  public static String escapeQuotes(String str) {
    return str.replace("\"", "\\\"");
  }

  /** The text, whose reading throws once the time is up (so that a regular expression over it can't run long). */
  public static CharSequence newBombedCharSequence(CharSequence sequence, long delay) {
    long deadline = System.currentTimeMillis() + delay;
    return new CharSequence() {
      @Override
      public int length() {
        return sequence.length();
      }

      @Override
      public char charAt(int index) {
        if (System.currentTimeMillis() > deadline) throw new com.intellij.openapi.progress.ProcessCanceledException();
        return sequence.charAt(index);
      }

      @Override
      public CharSequence subSequence(int start, int end) {
        return newBombedCharSequence(sequence.subSequence(start, end), Math.max(0, deadline - System.currentTimeMillis()));
      }

      @Override
      public String toString() {
        return sequence.toString();
      }
    };
  }

  /** Escapes a string's text for a double-quoted string literal. */
  public static String escapeStringCharacters(String s) {
    StringBuilder buffer = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char ch = s.charAt(i);
      switch (ch) {
        case '\b': buffer.append("\\b"); break;
        case '\t': buffer.append("\\t"); break;
        case '\n': buffer.append("\\n"); break;
        case '\f': buffer.append("\\f"); break;
        case '\r': buffer.append("\\r"); break;
        case '"': buffer.append("\\\""); break;
        case '\\': buffer.append("\\\\"); break;
        default:
          if (Character.isISOControl(ch)) buffer.append(String.format("\\u%04x", (int)ch));
          else buffer.append(ch);
      }
    }
    return buffer.toString();
  }

  /** A duration in milliseconds as minutes, seconds and milliseconds, e.g. "2 m 5 s 10 ms". */
  public static String formatDuration(long duration) {
    StringBuilder result = new StringBuilder();
    if (duration >= 60_000) result.append(duration / 60_000).append(" m ");
    if (duration >= 1_000) result.append(duration % 60_000 / 1_000).append(" s ");
    return result.append(duration % 1_000).append(" ms").toString();
  }
}
