// Stand-in for the IDE host: the problem descriptor the host makes.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;

public class ProblemDescriptorBase implements ProblemDescriptor {
  private final PsiElement myStart;
  private final PsiElement myEnd;
  private final String myDescription;
  private final ProblemHighlightType myType;
  private final LocalQuickFix[] myFixes;

  public ProblemDescriptorBase(PsiElement start, PsiElement end, String description, ProblemHighlightType type, LocalQuickFix... fixes) {
    myStart = start;
    myEnd = end;
    myDescription = description;
    myType = type;
    myFixes = fixes == null ? LocalQuickFix.EMPTY_ARRAY : fixes;
  }

  @Override public PsiElement getPsiElement() { return myStart; }
  @Override public PsiElement getEndElement() { return myEnd; }
  @Override public String getDescriptionTemplate() { return myDescription; }
  @Override public ProblemHighlightType getHighlightType() { return myType; }
  @Override public LocalQuickFix[] getFixes() { return myFixes; }
}
