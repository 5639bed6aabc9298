/*
 * Base PSI element that wraps a web2py AST node. It adds a lookup of the first child by class and
 * a toString that shows the node's element type.
 */
package com.jetbrains.web2py.templates.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The base of the web2py template elements.
 */
public class Web2PyPsiElement extends ASTWrapperPsiElement {
  public Web2PyPsiElement(@NotNull ASTNode node) {
    super(node);
  }

  @Nullable
  protected <T> T findChildByClass(Class<T> aClass) {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) return aClass.cast(child);
    }
    return null;
  }

  @Override
  public String toString() {
    return "Web2PyPsiElement:" + getNode().getElementType();
  }
}
