package com.jetbrains.pyramid.templates.psi;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * A name in an expression; "a.b" is the name b qualified by the reference a.
 */
public class ChameleonReferenceExpression extends ChameleonPsiElement {
  public ChameleonReferenceExpression(@NotNull ASTNode node) {
    super(node);
  }

  public boolean isQualified() {
    final ASTNode first = getNode().getFirstChildNode();
    return first != null && first.getElementType() == ChameleonElementTypes.REFERENCE_EXPRESSION;
  }
}
