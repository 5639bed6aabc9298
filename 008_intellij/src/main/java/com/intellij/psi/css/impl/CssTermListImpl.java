package com.intellij.psi.css.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssTerm;
import com.intellij.psi.css.CssTermList;

import java.util.ArrayList;
import java.util.List;

/**
 * The terms of a value, with the separators between them.
 */
final class CssTermListImpl extends CssElementImpl implements CssTermList {
  CssTermListImpl() {
    super(CssElementTypes.CSS_TERM_LIST);
  }

  public CssTerm[] getTerms() {
    List<CssTerm> result = new ArrayList<CssTerm>();
    for (PsiElement child : getChildren()) if (child instanceof CssTerm) result.add((CssTerm)child);
    return result.toArray(new CssTerm[0]);
  }
}
