// Stand-in for the IDE host (the Python plug-in): makes Python PSI from text (no Python parser here: nothing is made).
package com.jetbrains.python.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public class PyElementGenerator {
  private static final PyElementGenerator INSTANCE = new PyElementGenerator();

  public static PyElementGenerator getInstance(Project project) {
    return INSTANCE;
  }

  public PsiElement createNewLine() {
    return null;
  }
}
