package com.intellij.psi.css.impl;

import com.intellij.psi.css.CssMediumList;

/**
 * The media of an @media or @import rule.
 */
final class CssMediumListImpl extends CssElementImpl implements CssMediumList {
  CssMediumListImpl() {
    super(CssElementTypes.CSS_MEDIUM_LIST);
  }

  public boolean isScreen() {
    return CssMediaImpl.isScreen(getText());
  }
}
