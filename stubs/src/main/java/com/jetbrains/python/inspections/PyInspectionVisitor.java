// Stand-in for the IDE host (the Python plug-in): a visitor of Python elements that reports to an inspection's holder.
package com.jetbrains.python.inspections;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.PyElementVisitor;
import com.jetbrains.python.psi.resolve.PyResolveContext;

public class PyInspectionVisitor extends PyElementVisitor {
  private final ProblemsHolder myHolder;

  public PyInspectionVisitor(ProblemsHolder holder, LocalInspectionToolSession session) {
    myHolder = holder;
  }

  public PyInspectionVisitor(ProblemsHolder holder, com.jetbrains.python.psi.types.TypeEvalContext context) {
    myHolder = holder;
  }

  /** The type evaluation context of the inspection session. */
  public static com.jetbrains.python.psi.types.TypeEvalContext getContext(LocalInspectionToolSession session) {
    return com.jetbrains.python.psi.types.TypeEvalContext.fast();
  }

  public ProblemsHolder getHolder() {
    return myHolder;
  }

  public PyResolveContext getResolveContext() {
    return PyResolveContext.defaultContext();
  }

  protected final void registerProblem(PsiElement element, String message) {
    if (element != null && myHolder != null) myHolder.registerProblem(element, message);
  }
}
