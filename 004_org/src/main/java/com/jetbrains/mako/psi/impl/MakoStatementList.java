package com.jetbrains.mako.psi.impl;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * The statements of a tag, def or control block.
 */
public class MakoStatementList extends MakoPsiElement {
  public MakoStatementList(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public String toString() {
    return "MakoStatementList";
  }
}
