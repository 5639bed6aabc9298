package com.intellij.psi.css.impl;

/**
 * A pseudo-element (::name).
 */
final class CssPseudoElementImpl extends CssElementImpl {
  CssPseudoElementImpl() {
    super(CssElementTypes.CSS_PSEUDO_ELEMENT);
  }
}
