package com.intellij.psi.css.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssSelectorSuffix;

import java.util.ArrayList;
import java.util.List;

/**
 * The classes, ids, attributes and pseudo-classes of a simple selector.
 */
final class CssSelectorSuffixListImpl extends CssElementImpl {
  CssSelectorSuffixListImpl() {
    super(CssElementTypes.CSS_SELECTOR_SUFFIX_LIST);
  }

  public CssSelectorSuffix[] getSelectorSuffixes() {
    List<CssSelectorSuffix> result = new ArrayList<CssSelectorSuffix>();
    for (PsiElement child : getChildren()) if (child instanceof CssSelectorSuffix) result.add((CssSelectorSuffix)child);
    return result.isEmpty() ? CssSelectorSuffix.EMPTY_ARRAY : result.toArray(new CssSelectorSuffix[0]);
  }
}
