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

  /** The older generation's return types by class and method name (no Python type inference here: kept by no one). */
  protected interface ReturnTypeCallback {
    PyType getType(PyCallSiteExpression callSite, PyType qualifierType, TypeEvalContext context);
  }

  protected void registerReturnType(String classQualifiedName, java.util.Collection<String> methods, ReturnTypeCallback callback) {
  }

  protected void registerSelfReturnType(String classQualifiedName, java.util.Collection<String> methods) {
  }
}
