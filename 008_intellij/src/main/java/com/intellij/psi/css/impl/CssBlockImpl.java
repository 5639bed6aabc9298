/*
 * Implements a lazily parsed declaration block whose declarations are picked from its children,
 * and which routes visitors to the CSS-specific callback.
 */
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

  public void accept(com.intellij.psi.PsiElementVisitor visitor) {
    // CSS visitors get visitCssBlock; any other visitor falls back to the generic visitElement.
    if (visitor instanceof com.intellij.psi.css.CssElementVisitor) ((com.intellij.psi.css.CssElementVisitor)visitor).visitCssBlock(this);
    else visitor.visitElement(this);
  }

  public CssDeclaration[] getDeclarations() {
    List<CssDeclaration> result = new ArrayList<CssDeclaration>();
    // Other children are skipped, and the declarations keep their order in the block.
    for (PsiElement child : getChildren()) if (child instanceof CssDeclaration) result.add((CssDeclaration)child);
    return result.toArray(new CssDeclaration[0]);
  }
}
