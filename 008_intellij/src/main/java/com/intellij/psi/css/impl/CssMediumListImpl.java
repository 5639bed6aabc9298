package com.intellij.psi.css.impl;

/**
 * The media of an @media or @import rule.
 */
final class CssMediumListImpl extends CssElementImpl {
  CssMediumListImpl() {
    super(CssElementTypes.CSS_MEDIUM_LIST);
  }
}
