// Stand-in for the IDE host: what an insert handler works in
package com.intellij.codeInsight.completion;

public class InsertionContext {
  public com.intellij.psi.PsiFile getFile() { return null; }
  public int getStartOffset() { return 0; }
  public com.intellij.openapi.editor.Document getDocument() { return null; }
  public com.intellij.openapi.editor.Editor getEditor() { return null; }
}
