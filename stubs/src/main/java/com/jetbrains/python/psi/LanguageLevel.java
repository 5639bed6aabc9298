// Stand-in for the IDE host (the Python plug-in): a version of the Python language.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiElement;

public enum LanguageLevel {
  PYTHON27, PYTHON3;

  public static LanguageLevel getDefault() {
    return PYTHON3;
  }

  public boolean isPy3K() {
    return this == PYTHON3;
  }

  public boolean isPython2() {
    return this == PYTHON27;
  }

  public static LanguageLevel forElement(PsiElement element) {
    return getDefault();
  }
}
