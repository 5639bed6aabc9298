// Stand-in for the IDE host (the Python plug-in): a type provider that gives no types unless overridden.
package com.jetbrains.python.psi.types;

import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.PyCallSiteExpression;
import com.jetbrains.python.psi.PyFunction;

public class PyTypeProviderBase implements PyTypeProvider {
  @Override
  public PyType getReferenceType(PsiElement referenceTarget, TypeEvalContext context, PsiElement anchor) {
    return null;
  }

  public PyType getReferenceExpressionType(com.jetbrains.python.psi.PyReferenceExpression referenceExpression, TypeEvalContext context) {
    return null;
  }

  @Override
  public PyType getCallType(PyFunction function, PyCallSiteExpression callSite, TypeEvalContext context) {
    return null;
  }
}
