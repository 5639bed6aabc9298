/*
 * Maps each parsed web2py node to its PSI class. A WEB2PY_TAG becomes a Web2PyExtendIncludeTag or
 * a Web2PyTag, a WEB2PY_REFERENCE becomes a Web2PyReferenceExpression, and every other node
 * becomes a plain Web2PyPsiElement.
 */
package com.jetbrains.web2py.templates.parser;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.web2py.templates.lexer.Web2PyTokenTypes;
import com.jetbrains.web2py.templates.psi.Web2PyElementTypes;
import com.jetbrains.web2py.templates.psi.Web2PyExtendIncludeTag;
import com.jetbrains.web2py.templates.psi.Web2PyPsiElement;
import com.jetbrains.web2py.templates.psi.Web2PyReferenceExpression;
import com.jetbrains.web2py.templates.psi.Web2PyTag;

/**
 * Makes the PSI of web2py's nodes: an "extend"/"include" tag, any other tag, a name in a tag.
 */
public class Web2PyASTFactory implements Web2PyElementTypes, Web2PyTokenTypes {
  public PsiElement create(ASTNode node) {
    final IElementType type = node.getElementType();
    if (type == WEB2PY_TAG) {
      final ASTNode start = node.getFirstChildNode();
      // Looks only at the node right after the tag's first child, with no whitespace skipped, so
      // the extend or include keyword must be that very next node.
      final ASTNode keyword = start == null ? null : start.getTreeNext();
      if (keyword != null && (keyword.getElementType() == WEB2PY_EXTEND || keyword.getElementType() == WEB2PY_INCLUDE)) {
        return new Web2PyExtendIncludeTag(node);
      }
      return new Web2PyTag(node);
    }
    if (type == WEB2PY_REFERENCE) {
      return new Web2PyReferenceExpression(node);
    }
    return new Web2PyPsiElement(node);
  }
}
