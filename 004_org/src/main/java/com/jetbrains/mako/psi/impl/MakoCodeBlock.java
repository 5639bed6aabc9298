/*
 * PSI element for a Python code block. Mako visitors reaching it through MakoPsiElement.accept are
 * sent to visitMakoCodeBlock instead of visitPyElement.
 */
package com.jetbrains.mako.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.mako.validation.MakoElementVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * A Python block: "<% ... %>" or "<%! ... %>".
 */
public class MakoCodeBlock extends MakoPsiElement {
  public MakoCodeBlock(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  protected void acceptMakoVisitor(MakoElementVisitor visitor) {
    visitor.visitMakoCodeBlock(this);
  }

  @Override
  public String toString() {
    return "MakoCodeBlock";
  }
}
