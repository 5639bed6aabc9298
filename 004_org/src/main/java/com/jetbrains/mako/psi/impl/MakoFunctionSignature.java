package com.jetbrains.mako.psi.impl;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * The value of a def's name attribute: the function's name and parameter list.
 */
public class MakoFunctionSignature extends MakoPsiElement {
  public MakoFunctionSignature(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public String toString() {
    return "MakoFunctionSignature";
  }
}
