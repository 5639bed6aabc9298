// Stand-in for the IDE host: one inspection pass over a file.
package com.intellij.codeInspection;

import com.intellij.psi.PsiFile;

public class LocalInspectionToolSession extends com.intellij.openapi.util.UserDataHolderBase {
  private final PsiFile myFile;
  private final int myStartOffset;
  private final int myEndOffset;

  public LocalInspectionToolSession(PsiFile file, int startOffset, int endOffset) {
    myFile = file;
    myStartOffset = startOffset;
    myEndOffset = endOffset;
  }

  public PsiFile getFile() {
    return myFile;
  }
}
