// Stand-in for the IDE host (the Python plug-in): the base of Python's PSI elements over a syntax tree node, with the
// lookups of child elements by class and node type.
package com.jetbrains.python.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.python.psi.PyElement;

import java.util.ArrayList;
import java.util.List;

public class PyElementImpl extends ASTWrapperPsiElement implements PyElement {
  public PyElementImpl(ASTNode node) {
    super(node);
  }

  /** A Python visitor visits the element as a Python element. */
  @Override
  public void accept(com.intellij.psi.PsiElementVisitor visitor) {
    if (visitor instanceof com.jetbrains.python.psi.PyElementVisitor) ((com.jetbrains.python.psi.PyElementVisitor)visitor).visitPyElement(this);
    else visitor.visitElement(this);
  }

  protected <T> T findChildByClass(Class<T> aClass) {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) return aClass.cast(child);
    }
    return null;
  }

  protected PsiElement findChildByType(IElementType type) {
    ASTNode node = getNode() == null ? null : getNode().findChildByType(type);
    return node == null ? null : node.getPsi();
  }

  protected PsiElement findChildByType(TokenSet types) {
    if (getNode() == null) return null;
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (types.contains(child.getElementType())) return child.getPsi();
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  protected <T extends PsiElement> List<T> findChildrenByType(IElementType type) {
    List<T> result = new ArrayList<>();
    if (getNode() == null) return result;
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == type) result.add((T)child.getPsi());
    }
    return result;
  }
}
