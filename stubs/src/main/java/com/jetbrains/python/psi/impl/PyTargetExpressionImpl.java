// Stand-in for the IDE host (the Python plug-in): the loop target's type helper (no type inference here).
package com.jetbrains.python.psi.impl;

import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

public class PyTargetExpressionImpl {
  /** The type of the items that iterating a value of the given type gives: not inferred here. */
  public static PyType getIterationType(PyType iterableType, PyExpression source, PsiElement anchor, TypeEvalContext context) {
    return null;
  }
}
