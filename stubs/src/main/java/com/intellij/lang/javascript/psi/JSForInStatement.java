// Stand-in for the JavaScript plug-in: a for-in loop.
package com.intellij.lang.javascript.psi;

public interface JSForInStatement extends JSElement {
  JSExpression getCollectionExpression();
}
