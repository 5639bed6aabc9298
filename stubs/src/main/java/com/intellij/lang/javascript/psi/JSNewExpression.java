// Stand-in for the JavaScript plug-in: a new expression.
package com.intellij.lang.javascript.psi;

public interface JSNewExpression extends JSCallExpression {
}
