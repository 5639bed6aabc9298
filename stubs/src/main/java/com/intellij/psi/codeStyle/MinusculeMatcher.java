// Stand-in for the IDE host: a name matcher built from a typed pattern.
package com.intellij.psi.codeStyle;

public abstract class MinusculeMatcher {
  public abstract String getPattern();

  public abstract boolean matches(String name);
}
