package com.intellij.psi.css.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.css.CssElement;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.impl.source.tree.LazyParseableElement;
import com.intellij.psi.tree.ILazyParseableElementType;

/**
 * The base of the CSS nodes that are parsed when first reached (a stylesheet, a declaration block), with the same
 * cache as CssElementImpl.
 */
public class CssLazyElementImpl extends LazyParseableElement implements CssElement {
  private boolean myCached;

  public CssLazyElementImpl(ILazyParseableElementType type, CharSequence text) {
    super(type, text);
  }

  public ASTNode getNode() {
    return this;
  }

  protected void checkIfCached() {
    if (!myCached) {
      initCache();
      updateModificationStamp();
    }
  }

  protected void initCache() {
  }

  protected void updateModificationStamp() {
    myCached = true;
  }

  protected void invalidateCache() {
    myCached = false;
  }

  public void accept(PsiElementVisitor visitor) {
    if (visitor instanceof CssElementVisitor) ((CssElementVisitor)visitor).visitCssElement(this);
    else visitor.visitElement(this);
  }

  public String toString() {
    return getClass().getSimpleName() + "(" + getElementType() + ")";
  }
}
