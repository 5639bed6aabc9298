// Stand-in for the IDE host: a node with children that is its own PSI element.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

public class CompositePsiElement extends CompositeElement implements PsiElement {
  protected CompositePsiElement(IElementType type) {
    super(type);
  }

  @Override
  public ASTNode getNode() {
    return this;
  }
}
