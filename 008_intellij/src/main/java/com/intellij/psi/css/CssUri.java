package com.intellij.psi.css;

/**
 * A url(...) value.
 */
public interface CssUri extends CssElement  {
  String getValue();
}
