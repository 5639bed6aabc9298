// Stand-in for the IDE host: where completion was called.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class CompletionParameters {
  private final PsiElement myPosition;
  private final PsiFile myFile;
  private final int myOffset;

  public CompletionParameters(PsiElement position, PsiFile file, int offset) {
    myPosition = position;
    myFile = file;
    myOffset = offset;
  }

  public PsiElement getPosition() { return myPosition; }
  public PsiFile getOriginalFile() { return myFile; }
  /** The element at the caret in the original file (completion here works on the original file itself). */
  public PsiElement getOriginalPosition() { return myPosition; }
  public int getOffset() { return myOffset; }
  public int getInvocationCount() { return 1; }
}
