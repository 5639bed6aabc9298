// Stand-in for the JavaScript plug-in: an indexed access.
package com.intellij.lang.javascript.psi;

public interface JSIndexedPropertyAccessExpression extends JSExpression {
  JSExpression getQualifier();
}
