// Stand-in for the IDE host: a pointer to a PSI element that survives changes of its file.
package com.intellij.psi;

public interface SmartPsiElementPointer<E extends PsiElement> {
  E getElement();

  /** The file of the element, while it is there. */
  default PsiFile getContainingFile() {
    E element = getElement();
    return element == null ? null : element.getContainingFile();
  }
}
