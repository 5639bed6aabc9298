// Stand-in for the IDE host (the Python plug-in): an element of a Python file.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiElement;

public interface PyElement extends PsiElement {
  /** The element's name, where it has one. */
  default String getName() {
    return null;
  }
}
