// Stand-in for the IDE host: a kind of place where live templates apply (com.intellij.liveTemplateContext).
package com.intellij.codeInsight.template;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.psi.PsiFile;

public abstract class TemplateContextType {
  private final String myContextId;
  private final String myPresentableName;

  protected TemplateContextType(String id, String presentableName) {
    myContextId = id;
    myPresentableName = presentableName;
  }

  public String getContextId() {
    return myContextId;
  }

  public String getPresentableName() {
    return myPresentableName;
  }

  public abstract boolean isInContext(PsiFile file, int offset);

  public boolean isInContext(FileType fileType) {
    return false;
  }

  public SyntaxHighlighter createHighlighter() {
    return null;
  }
}
