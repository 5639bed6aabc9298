/*
 * Base wrapper around an AST node for the Mako elements, presenting each one as a Python element
 * that can be navigated. accept() sends Mako visitors to the protected acceptMakoVisitor hook,
 * which defaults to visitPyElement and which subclasses override with their own visit method.
 * Every other visitor gets the generic visitElement.
 */
package com.jetbrains.mako.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.mako.validation.MakoElementVisitor;
import com.jetbrains.python.psi.PyElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The base of the Mako PSI elements. A Mako visitor is handed to the element's own visit method.
 */
public class MakoPsiElement extends ASTWrapperPsiElement implements PyElement, NavigatablePsiElement {
  public MakoPsiElement(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Null by default; elements with a name, such as MakoTag and MakoTagBlockImpl, override it.
   */
  @Nullable
  public String getName() {
    return null;
  }

  /**
   * Looks only at direct children and returns the first of that type, or null when there is none.
   */
  @Nullable
  protected PsiElement findChildByType(IElementType type) {
    ASTNode child = getNode().findChildByType(type);
    return child == null ? null : child.getPsi();
  }

  /**
   * Checks direct children in order and returns the first instance of the class.
   */
  @Nullable
  protected <T> T findChildByClass(Class<T> aClass) {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) return aClass.cast(child);
    }
    return null;
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof MakoElementVisitor) {
      acceptMakoVisitor((MakoElementVisitor)visitor);
    }
    else {
      visitor.visitElement(this);
    }
  }

  protected void acceptMakoVisitor(MakoElementVisitor visitor) {
    visitor.visitPyElement(this);
  }

  @Override
  public void navigate(boolean requestFocus) {
  }

  @Override
  public boolean canNavigate() {
    return true;
  }

  @Override
  public String toString() {
    return "MakoPsiElement:" + getNode().getElementType();
  }
}
