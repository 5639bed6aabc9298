// Stand-in for the JavaScript plug-in: an array literal.
package com.intellij.lang.javascript.psi;

public interface JSArrayLiteralExpression extends JSExpression {
  JSExpression[] getExpressions();
}
