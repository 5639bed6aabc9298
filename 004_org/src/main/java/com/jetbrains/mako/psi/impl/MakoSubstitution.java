/*
 * PSI element for a "${...}" substitution. Mako visitors reaching it through MakoPsiElement.accept
 * are sent to visitMakoSubstitution instead of visitPyElement.
 */
package com.jetbrains.mako.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.mako.validation.MakoElementVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * An expression substitution: "${expression}".
 */
public class MakoSubstitution extends MakoPsiElement {
  public MakoSubstitution(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  protected void acceptMakoVisitor(MakoElementVisitor visitor) {
    visitor.visitMakoSubstitution(this);
  }

  @Override
  public String toString() {
    return "MakoSubstitution";
  }
}
