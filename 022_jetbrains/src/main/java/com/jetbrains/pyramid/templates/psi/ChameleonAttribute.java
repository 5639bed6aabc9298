package com.jetbrains.pyramid.templates.psi;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * A tal:, metal: or i18n: attribute of a tag: its name and the expression in its value.
 */
public class ChameleonAttribute extends ChameleonPsiElement {
  public ChameleonAttribute(@NotNull ASTNode node) {
    super(node);
  }
}
