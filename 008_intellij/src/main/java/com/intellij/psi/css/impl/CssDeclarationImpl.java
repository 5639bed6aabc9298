package com.intellij.psi.css.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.CssTermList;

/**
 * A declaration: the property name, a colon, the value and "!important".
 */
final class CssDeclarationImpl extends CssElementImpl implements CssDeclaration {
  CssDeclarationImpl() {
    super(CssElementTypes.CSS_DECLARATION);
  }

  public String getPropertyName() {
    ASTNode name = findChildByType(CssElementTypes.CSS_IDENT);
    return name == null ? null : name.getText();
  }

  public CssTermList getValue() {
    return (CssTermList)getChildOfType(CssTermList.class);
  }

  public boolean isImportant() {
    return findChildByType(CssElementTypes.CSS_IMPORTANT) != null;
  }

  /** The tables are not loaded here: no property has a descriptor. */
  public com.intellij.psi.css.CssPropertyDescriptor getDescriptor() {
    return null;
  }

  public void accept(PsiElementVisitor visitor) {
    if (visitor instanceof CssElementVisitor) ((CssElementVisitor)visitor).visitCssDeclaration(this);
    else visitor.visitElement(this);
  }
}
