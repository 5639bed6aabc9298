/*
 * Gives a url(...) node its address from its child token that is either a bare address or a quoted
 * string, or null when the parentheses hold neither.
 */
package com.intellij.psi.css.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.css.CssUri;
import com.intellij.psi.tree.TokenSet;

/**
 * A url(...) value.
 */
final class CssUriImpl extends CssElementImpl implements CssUri {
  CssUriImpl() {
    super(CssElementTypes.CSS_URI);
  }

  /** The address, without quotes. */
  public String getValue() {
    ASTNode value = findChildByType(TokenSet.create(CssElementTypes.CSS_URL, CssElementTypes.CSS_STRING_TOKEN));
    return value == null ? null : CssStringImpl.unquote(value.getText());
  }
}
