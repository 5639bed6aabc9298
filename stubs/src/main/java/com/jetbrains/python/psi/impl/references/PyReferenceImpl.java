// Stand-in for the IDE host (the Python plug-in): the rate of a resolve target.
package com.jetbrains.python.psi.impl.references;

import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.types.TypeEvalContext;

public class PyReferenceImpl {
  /** The rate a target resolves with (all targets rate alike here). */
  public static int getRate(PsiElement elt, TypeEvalContext context) {
    return 0;
  }
}
