// Stand-in for the IDE host: a light pointer to a PSI element that survives reparsing.
package com.intellij.psi;

public abstract class PsiAnchor {
  public abstract PsiElement retrieve();

  /** An anchor that holds the element itself. */
  public static PsiAnchor create(PsiElement element) {
    return new PsiAnchor() {
      @Override
      public PsiElement retrieve() {
        return element;
      }
    };
  }
}
