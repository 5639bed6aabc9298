package com.intellij.psi.css;

/**
 * A function value such as rgb(...).
 */
public interface CssFunction extends CssElement  {
  String getFunctionName();
}
