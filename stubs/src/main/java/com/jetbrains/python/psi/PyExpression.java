// Stand-in for the IDE host (the Python plug-in): an expression of a Python file.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiElement;

public interface PyExpression extends PsiElement {
  PyExpression[] EMPTY_ARRAY = new PyExpression[0];
}
