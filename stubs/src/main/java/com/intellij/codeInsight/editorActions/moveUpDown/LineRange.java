// Stand-in for the IDE host: the lines a statement mover moves, from startLine to endLine (exclusive).
package com.intellij.codeInsight.editorActions.moveUpDown;

import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiElement;

public class LineRange {
  public final int startLine;
  public final int endLine;

  public LineRange(int startLine, int endLine) {
    this.startLine = startLine;
    this.endLine = endLine;
  }

  public LineRange(PsiElement startElement, PsiElement endElement, Document document) {
    this(document.getLineNumber(startElement.getTextRange().getStartOffset()), document.getLineNumber(endElement.getTextRange().getEndOffset()) + 1);
  }
}
