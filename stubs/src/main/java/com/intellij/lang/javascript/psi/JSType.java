// Stand-in for the JavaScript plug-in: a declared type.
package com.intellij.lang.javascript.psi;

public interface JSType {
  String getTypeText();

  String getResolvedTypeText();
}
