package com.intellij.psi.css.impl;

/**
 * The operator and value of an attribute selector.
 */
final class CssAttributeRSideImpl extends CssElementImpl {
  CssAttributeRSideImpl() {
    super(CssElementTypes.CSS_ATTRIBUTE_RSIDE);
  }
}
