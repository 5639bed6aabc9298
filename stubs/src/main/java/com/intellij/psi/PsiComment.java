// Stand-in for the IDE host: a comment in a parsed file.
package com.intellij.psi;

public interface PsiComment extends PsiElement {
  default com.intellij.psi.tree.IElementType getTokenType() {
    return getNode() == null ? null : getNode().getElementType();
  }
}
