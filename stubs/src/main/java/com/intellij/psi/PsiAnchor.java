// Stand-in for the IDE host: a light pointer to a PSI element that survives reparsing.
package com.intellij.psi;

public abstract class PsiAnchor {
  public abstract PsiElement retrieve();
}
