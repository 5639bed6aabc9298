// Stand-in for the IDE host (the Python plug-in): an element that defines names (an import, an assignment, a declaration).
package com.jetbrains.python.psi;

import com.intellij.psi.PsiElement;

public interface NameDefiner extends PsiElement {
  Iterable<PyElement> iterateNames();

  PsiElement getElementNamed(String name);

  boolean mustResolveOutside();
}
