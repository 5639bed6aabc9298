/*
 * Implements a declaration node whose name, value and importance come from its children, and whose
 * shorthand queries go through the property descriptor found for its name, giving empty or null
 * results for an unknown property.
 */
package com.intellij.psi.css.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.CssTermList;
import com.intellij.psi.css.impl.util.table.CssDescriptorsUtil;

/**
 * A declaration: the property name, a colon, the value and "!important".
 */
final class CssDeclarationImpl extends CssElementImpl implements CssDeclaration {
  CssDeclarationImpl() {
    super(CssElementTypes.CSS_DECLARATION);
  }

  public String getPropertyName() {
    // The first identifier child is taken as the property name; null when the declaration has
    // none.
    ASTNode name = findChildByType(CssElementTypes.CSS_IDENT);
    return name == null ? null : name.getText();
  }

  public CssTermList getValue() {
    return (CssTermList)getChildOfType(CssTermList.class);
  }

  public boolean isImportant() {
    return findChildByType(CssElementTypes.CSS_IMPORTANT) != null;
  }

  /** Opens the declaration's file at the declaration. */
  public void navigate(boolean requestFocus) {
    // Callers check canNavigate first: it is false when the containing file has no virtual file.
    new OpenFileDescriptor(getProject(), getContainingFile().getVirtualFile(), getTextOffset()).navigate(requestFocus);
  }

  public boolean canNavigate() {
    return getContainingFile().getVirtualFile() != null;
  }

  public com.intellij.psi.css.CssPropertyDescriptor getDescriptor() {
    // The descriptor is looked up afresh on each call from the name with this element as context,
    // so every shorthand method repeats the lookup.
    return CssDescriptorsUtil.getPropertyDescriptor(getPropertyName(), this);
  }

  public boolean isShorthandProperty() {
    com.intellij.psi.css.CssPropertyDescriptor descriptor = getDescriptor();
    return descriptor != null && descriptor.isShorthandValue();
  }

  public String[] expandShorthandProperty() {
    com.intellij.psi.css.CssPropertyDescriptor descriptor = getDescriptor();
    // An unknown property expands to an empty array, while getShorthandPsiValue returns null for
    // it.
    return descriptor == null ? new String[0] : descriptor.expand(this);
  }

  public com.intellij.psi.PsiElement[] getShorthandPsiValue(String propertyName) {
    com.intellij.psi.css.CssPropertyDescriptor descriptor = getDescriptor();
    return descriptor == null ? null : descriptor.getShorthandPsiValue(this, propertyName);
  }

  public String[] getShorthandValue(String propertyName) {
    com.intellij.psi.PsiElement[] values = getShorthandPsiValue(propertyName);
    // Null from an unknown property passes through; otherwise each element's text is kept in
    // order.
    if (values == null) return null;
    String[] result = new String[values.length];
    for (int i = 0; i < values.length; i++) {
      result[i] = values[i].getText();
    }
    return result;
  }

  public void accept(PsiElementVisitor visitor) {
    if (visitor instanceof CssElementVisitor) ((CssElementVisitor)visitor).visitCssDeclaration(this);
    else visitor.visitElement(this);
  }
}
