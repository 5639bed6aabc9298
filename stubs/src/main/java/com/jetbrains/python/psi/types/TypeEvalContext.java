// Stand-in for the IDE host (the Python plug-in): where types are evaluated (no type inference here).
package com.jetbrains.python.psi.types;

import com.jetbrains.python.psi.PyTypedElement;

public class TypeEvalContext {
  public static TypeEvalContext slow() {
    return new TypeEvalContext();
  }

  public static TypeEvalContext fast() {
    return new TypeEvalContext();
  }

  public static TypeEvalContext codeAnalysis(com.intellij.openapi.project.Project project, com.intellij.psi.PsiFile file) {
    return new TypeEvalContext();
  }

  public static TypeEvalContext userInitiated(com.intellij.openapi.project.Project project, com.intellij.psi.PsiFile file) {
    return new TypeEvalContext();
  }

  public static TypeEvalContext codeInsightFallback(com.intellij.openapi.project.Project project) {
    return new TypeEvalContext();
  }

  public PyType getType(PyTypedElement element) {
    return null;
  }

  /** The type a function returns (not inferred here). */
  public PyType getReturnType(com.jetbrains.python.psi.Callable callable) {
    return null;
  }
}
