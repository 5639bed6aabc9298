// Stand-in for the IDE host: the HTML select-word handler
package com.intellij.codeInsight.editorActions;

public class HtmlSelectioner {
  public static void setStyleSelectioner(SelectWordUtil.Selectioner selectioner) { }

  public boolean canSelect(com.intellij.psi.PsiElement e) {
    return false;
  }

  /** The ranges select-word extends to: here the element's own range. */
  public java.util.List<com.intellij.openapi.util.TextRange> select(com.intellij.psi.PsiElement e, CharSequence editorText, int cursorOffset,
                                                                    com.intellij.openapi.editor.Editor editor) {
    java.util.List<com.intellij.openapi.util.TextRange> ranges = new java.util.ArrayList<>();
    ranges.add(e.getTextRange());
    return ranges;
  }
}
