package com.intellij.psi.css.impl;

import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.css.CssSelector;
import com.intellij.psi.css.CssSelectorList;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.tree.TokenSet;

/**
 * The selectors of a ruleset, separated by commas.
 */
final class CssSelectorListImpl extends CssElementImpl implements CssSelectorList {
  CssSelectorListImpl() {
    super(CssElementTypes.CSS_SELECTOR_LIST);
  }

  public CssSelector[] getSelectors() {
    return getChildrenAsPsiElements(TokenSet.create(CssElementTypes.CSS_SELECTOR), CssSelectorImpl.ARRAY_CONSTRUCTOR);
  }

  public boolean containsErrors() {
    return PsiTreeUtil.findChildOfType(this, PsiErrorElement.class) != null;
  }
}
