// Stand-in for the IDE host (the Python plug-in): Python's documentation provider (no Python PSI here, so no names).
package com.jetbrains.python.documentation;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.QualifiedName;

public class PythonDocumentationProvider {
  public static QualifiedName getFullQualifiedName(PsiElement element) {
    return null;
  }
}
