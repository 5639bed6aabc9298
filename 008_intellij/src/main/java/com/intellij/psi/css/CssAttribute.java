package com.intellij.psi.css;

/**
 * An attribute selector.
 */
public interface CssAttribute extends CssSelectorSuffix  {
  String getAttributeName();
}
