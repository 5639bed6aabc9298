package com.jetbrains.cython.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.jetbrains.python.psi.PyElement;

/**
 * Looks a name up among the names an element defines.
 */
public class IterHelper {
  private IterHelper() {
  }

  /**
   * The first of the elements that bears the name, or null.
   */
  public static PsiElement findName(Iterable<PyElement> elements, String name) {
    for (PyElement element : elements) {
      if (element instanceof PsiNamedElement && name.equals(((PsiNamedElement)element).getName())) {
        return element;
      }
    }
    return null;
  }
}
