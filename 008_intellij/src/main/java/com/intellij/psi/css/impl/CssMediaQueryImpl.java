package com.intellij.psi.css.impl;

/**
 * One media query of a medium list.
 */
final class CssMediaQueryImpl extends CssElementImpl {
  CssMediaQueryImpl() {
    super(CssElementTypes.CSS_MEDIA_QUERY);
  }
}
