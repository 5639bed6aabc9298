// Stand-in for the IDE host (the Python plug-in): an element that has a type.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiElement;

public interface PyTypedElement extends PsiElement {
  default com.jetbrains.python.psi.types.PyType getType(com.jetbrains.python.psi.types.TypeEvalContext context) {
    return context.getType(this);
  }
}
