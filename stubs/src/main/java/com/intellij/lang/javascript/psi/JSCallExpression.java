// Stand-in for the JavaScript plug-in: a call.
package com.intellij.lang.javascript.psi;

public interface JSCallExpression extends JSExpression {
  JSExpression getMethodExpression();

  JSArgumentList getArgumentList();
}
