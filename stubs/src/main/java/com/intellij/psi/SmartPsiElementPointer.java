// Stand-in for the IDE host: a pointer to a PSI element that survives changes of its file.
package com.intellij.psi;

public interface SmartPsiElementPointer<E extends PsiElement> {
  E getElement();
}
