package com.intellij.psi.css.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssBlock;
import com.intellij.psi.css.CssDeclaration;

import java.util.ArrayList;
import java.util.List;

/**
 * A declaration block: of a ruleset, or the whole value of a style attribute.
 */
final class CssBlockImpl extends CssLazyElementImpl implements CssBlock {
  CssBlockImpl(CharSequence text) {
    super(CssElementTypes.CSS_DECLARATION_BLOCK, text);
  }

  public CssDeclaration[] getDeclarations() {
    List<CssDeclaration> result = new ArrayList<CssDeclaration>();
    for (PsiElement child : getChildren()) if (child instanceof CssDeclaration) result.add((CssDeclaration)child);
    return result.toArray(new CssDeclaration[0]);
  }
}
