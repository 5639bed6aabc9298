// Stand-in for the JavaScript plug-in: a parameter.
package com.intellij.lang.javascript.psi;

public interface JSParameter extends JSVariable {
  boolean isRest();

  String getInitializerText();
}
