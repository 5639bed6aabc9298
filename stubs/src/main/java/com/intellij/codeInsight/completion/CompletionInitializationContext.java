// Stand-in for the IDE host: the state before completion copies the file (the dummy identifier at the caret).
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiFile;

public class CompletionInitializationContext {
  public CompletionType getCompletionType() { return CompletionType.BASIC; }

  public PsiFile getFile() { return null; }

  public int getStartOffset() { return 0; }

  public void setDummyIdentifier(String dummyIdentifier) { }
}
