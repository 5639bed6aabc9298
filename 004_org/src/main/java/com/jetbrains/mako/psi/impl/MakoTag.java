/*
 * Opening-tag element whose name is the text of its first direct MAKO_TAG_NAME child token, or
 * null when that token is missing. MakoTagBlockImpl reads names and attributes through it.
 */
package com.jetbrains.mako.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.mako.MakoTokenTypes;

import org.jetbrains.annotations.NotNull;

/**
 * The opening tag of a predefined Mako tag: "<%name attr="value" ...>".
 */
public class MakoTag extends MakoPsiElement {
  public MakoTag(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public String getName() {
    PsiElement name = findChildByType(MakoTokenTypes.MAKO_TAG_NAME);
    return name == null ? null : name.getText();
  }

  @Override
  public String toString() {
    return "MakoTag";
  }
}
