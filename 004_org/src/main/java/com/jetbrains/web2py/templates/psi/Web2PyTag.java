package com.jetbrains.web2py.templates.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.jetbrains.web2py.templates.lexer.Web2PyTokenTypes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A "{{ }}" tag. Its name is its first word: the keyword it starts with ("for", "if", "block", "end", ...), or the
 * first name of the code in it.
 */
public class Web2PyTag extends Web2PyPsiElement {
  public Web2PyTag(@NotNull ASTNode node) {
    super(node);
  }

  @Nullable
  public String getName() {
    PsiElement first = getFirstChild();
    if (first == null || first.getNode().getElementType() != Web2PyTokenTypes.WEB2PY_TAG_START) return null;
    PsiElement next = first.getNextSibling();
    while (next instanceof PsiWhiteSpace || next != null && Web2PyTokenTypes.WHITESPACE_TOKENS.contains(next.getNode().getElementType())) {
      next = next.getNextSibling();
    }
    if (next == null || next.getNode().getElementType() == Web2PyTokenTypes.WEB2PY_TAG_END) return null;
    // the first leaf of the element after the tag start: a keyword, or the first name of an expression
    PsiElement leaf = next;
    while (leaf.getFirstChild() != null) leaf = leaf.getFirstChild();
    return leaf.getText();
  }

  @Override
  public String toString() {
    return "Web2PyTag";
  }
}
