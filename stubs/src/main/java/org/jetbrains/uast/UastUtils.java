// Stand-in for the IDE host's UAST: the static helpers (no evaluator here).
package org.jetbrains.uast;

public class UastUtils {
  /** The constant string the expression evaluates to. */
  public static String evaluateString(UExpression expression) {
    return null;
  }
}
