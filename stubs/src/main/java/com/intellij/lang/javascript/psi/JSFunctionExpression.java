// Stand-in for the JavaScript plug-in: a function expression.
package com.intellij.lang.javascript.psi;

public interface JSFunctionExpression extends JSFunction, JSExpression {
}
