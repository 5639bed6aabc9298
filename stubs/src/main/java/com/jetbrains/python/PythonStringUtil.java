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

  /** Whether the literal's text is a raw string (an r prefix before its quote). */
  public static boolean isRawString(String text) {
    int quote = 0;
    while (quote < text.length() && Character.isLetter(text.charAt(quote))) quote++;
    return text.substring(0, quote).toLowerCase().contains("r");
  }

  /** Whether the text looks like a path: it has a separator. */
  public static boolean isPath(String text) {
    return text != null && text.contains("/");
  }

  /** The value of a string literal expression, or null for any other expression. */
  public static String getStringValue(com.jetbrains.python.psi.PyExpression expression) {
    return com.jetbrains.python.psi.impl.PyPsiUtils.strValue(expression);
  }

  /** Whether the text is an e-mail address: a name, one @ and a dotted domain (a@b.org). */
  public static boolean isEmail(String text) {
    return text != null && text.matches("[^@\\s]+@[^@\\s.]+(\\.[^@\\s.]+)+");
  }
}
