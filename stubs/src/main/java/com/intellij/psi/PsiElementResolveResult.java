// Stand-in for the IDE host: a resolve result of an element, valid or not.
package com.intellij.psi;

public class PsiElementResolveResult implements ResolveResult {
  private final PsiElement myElement;
  private final boolean myValid;

  public PsiElementResolveResult(PsiElement element, boolean validResult) {
    myElement = element;
    myValid = validResult;
  }

  public PsiElementResolveResult(PsiElement element) {
    this(element, true);
  }

  @Override public PsiElement getElement() { return myElement; }
  @Override public boolean isValidResult() { return myValid; }
}
