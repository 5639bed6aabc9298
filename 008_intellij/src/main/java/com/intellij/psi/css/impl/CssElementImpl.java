package com.intellij.psi.css.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.css.CssElement;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlToken;

/**
 * The base of the CSS tree's nodes: a node that is its own PSI element, with a cache that subclasses fill in
 * initCache when first asked.
 */
public class CssElementImpl extends CompositePsiElement implements CssElement {
  private boolean myCached;

  public CssElementImpl(IElementType type) {
    super(type);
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

  /** The first child whose PSI is of the class. */
  protected PsiElement getChildOfType(Class<?> aClass) {
    for (ASTNode child = getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (aClass.isInstance(child.getPsi())) return child.getPsi();
    }
    return null;
  }

  /** The first child token of the type. */
  protected XmlToken getToken(IElementType type) {
    ASTNode node = findChildByType(type);
    return node == null ? null : (XmlToken)node.getPsi();
  }

  public void accept(PsiElementVisitor visitor) {
    if (visitor instanceof CssElementVisitor) ((CssElementVisitor)visitor).visitCssElement(this);
    else visitor.visitElement(this);
  }

  public String toString() {
    return getClass().getSimpleName() + "(" + getElementType() + ")";
  }
}
