// Stand-in for the IDE host (the Python plug-in): a resolve target with its rate (higher wins).
package com.jetbrains.python.psi.resolve;

import com.intellij.psi.PsiElement;

public class RatedResolveResult implements com.intellij.psi.ResolveResult {
  public static final int RATE_NORMAL = 0;

  private final int myRate;
  private final PsiElement myElement;

  public RatedResolveResult(int rate, PsiElement element) {
    myRate = rate;
    myElement = element;
  }

  public int getRate() {
    return myRate;
  }

  public PsiElement getElement() {
    return myElement;
  }

  @Override
  public boolean isValidResult() {
    return myElement != null;
  }
}
