// Stand-in for the IDE host: checks the indentation of a language whose blocks are made by indentation; an indent
// that mixes tabs and spaces is an error.
package com.intellij.indentation;

import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public class IndentationAnnotatorVisitor extends PsiElementVisitor {
  protected final AnnotationHolder myHolder;
  private final IElementType myIndentTokenType;
  private final IElementType myEolTokenType;
  private final TokenSet myComments;

  public IndentationAnnotatorVisitor(AnnotationHolder holder, IElementType indentTokenType, IElementType eolTokenType, TokenSet comments) {
    myHolder = holder;
    myIndentTokenType = indentTokenType;
    myEolTokenType = eolTokenType;
    myComments = comments;
  }

  @Override
  public void visitFile(PsiFile file) {
    check(file.getNode());
  }

  private void check(ASTNode node) {
    if (node.getElementType() == myIndentTokenType && node.getText().contains(" ") && node.getText().contains("\t")) {
      myHolder.createErrorAnnotation(node, "indentation mixes tabs and spaces");
    }
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) check(child);
  }
}
