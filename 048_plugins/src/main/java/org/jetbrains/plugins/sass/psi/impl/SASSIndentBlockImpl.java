package org.jetbrains.plugins.sass.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;

/**
 * A block of a SASS file: a line and the lines indented under it.
 */
public class SASSIndentBlockImpl extends ASTWrapperPsiElement {
  public SASSIndentBlockImpl(ASTNode node) {
    super(node);
  }
}
