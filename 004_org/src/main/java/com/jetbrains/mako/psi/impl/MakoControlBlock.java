package com.jetbrains.mako.psi.impl;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * A control structure: "% if x:" ... "% endif", with its branches.
 */
public class MakoControlBlock extends MakoPsiElement {
  public MakoControlBlock(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public String toString() {
    return "MakoControlBlock";
  }
}
