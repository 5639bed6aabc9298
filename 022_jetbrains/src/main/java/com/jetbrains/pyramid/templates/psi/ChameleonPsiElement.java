/*
 * Default PSI wrapper for Chameleon AST nodes, extended for attributes and references; toString
 * names the node's element type.
 */
package com.jetbrains.pyramid.templates.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * The base of the Chameleon template elements.
 */
public class ChameleonPsiElement extends ASTWrapperPsiElement {
  public ChameleonPsiElement(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public String toString() {
    // For example, "ChameleonPsiElement:CHAMELEON_ATTRIBUTE".
    return "ChameleonPsiElement:" + getNode().getElementType();
  }
}
