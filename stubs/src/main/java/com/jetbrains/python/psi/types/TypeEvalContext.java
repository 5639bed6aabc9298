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

  /** The type of an element: here only that of a name assigned a call of a class, an instance of the class (no other inference). */
  public PyType getType(PyTypedElement element) {
    if (element instanceof com.jetbrains.python.psi.PyTargetExpression target
        && target.findAssignedValue() instanceof com.jetbrains.python.psi.PyCallExpression call
        && call.getCallee() != null && call.getCallee().getType(this) instanceof PyClassType type && type.isDefinition()) {
      return new PyClassTypeImpl(type.getPyClass(), false);
    }
    return null;
  }

  /** The type a function returns (not inferred here). */
  public PyType getReturnType(com.jetbrains.python.psi.Callable callable) {
    return null;
  }
}
