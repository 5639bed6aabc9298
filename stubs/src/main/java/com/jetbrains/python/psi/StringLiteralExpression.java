// Stand-in for the IDE host (the Python plug-in): a string literal of Python or of a template language.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiElement;

public interface StringLiteralExpression extends PsiElement {
  String getStringValue();
}
