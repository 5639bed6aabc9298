// Stand-in for the IDE host (the Python plug-in): string helpers.
package com.jetbrains.python;

public class PythonStringUtil {
  /** The part after the last separator, or "" when there is none. */
  public static String getLastSuffix(String text, String separator) {
    int i = text.lastIndexOf(separator);
    return i < 0 ? "" : text.substring(i + separator.length());
  }

  /** The part before the last separator, or the whole text when there is none. */
  public static String removeLastSuffix(String text, String separator) {
    int i = text.lastIndexOf(separator);
    return i < 0 ? text : text.substring(0, i);
  }

  /** The value of a string literal expression, or null for any other expression. */
  public static String getStringValue(com.jetbrains.python.psi.PyExpression expression) {
    return expression instanceof com.jetbrains.python.psi.PyStringLiteralExpression ? ((com.jetbrains.python.psi.PyStringLiteralExpression)expression).getStringValue() : null;
  }
}
