package com.jetbrains.django.lang.template.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;

/**
 * The PSI of a template node that has no class of its own; it shows its node type.
 */
public class TypedASTWrapperPsiElement extends ASTWrapperPsiElement {
  public TypedASTWrapperPsiElement(ASTNode node) {
    super(node);
  }

  @Override
  public String toString() {
    return getNode().getElementType().toString();
  }
}
