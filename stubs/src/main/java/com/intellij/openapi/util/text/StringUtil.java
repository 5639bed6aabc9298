// Stand-in for the IDE host: string helpers.
package com.intellij.openapi.util.text;

public final class StringUtil {
  public static boolean isEmpty(String s) {
    return s == null || s.isEmpty();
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

  public static String join(String[] strings, String separator) {
    return String.join(separator, strings);
  }

  public static String unquoteString(String s, char quotationChar) {
    if (s.length() >= 2 && s.charAt(0) == quotationChar && s.charAt(s.length() - 1) == quotationChar) return s.substring(1, s.length() - 1);
    return s;
  }
}
