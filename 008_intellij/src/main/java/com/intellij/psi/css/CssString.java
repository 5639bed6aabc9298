package com.intellij.psi.css;

/**
 * A string value.
 */
public interface CssString extends CssElement  {
  String getValue();
}
