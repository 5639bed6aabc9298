// Stand-in for the IDE host: where and how completion was invoked.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class CompletionParameters {
  public PsiElement getPosition() { return null; }

  public PsiFile getOriginalFile() { return null; }

  public CompletionType getCompletionType() { return CompletionType.BASIC; }

  public int getInvocationCount() { return 0; }
}
