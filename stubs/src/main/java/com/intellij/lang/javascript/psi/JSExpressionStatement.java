// Stand-in for the JavaScript plug-in: an expression statement.
package com.intellij.lang.javascript.psi;

public interface JSExpressionStatement extends JSElement {
}
