// Stand-in for the JavaScript plug-in: a var statement.
package com.intellij.lang.javascript.psi;

public interface JSVarStatement extends JSElement {
  JSVariable[] getVariables();
}
