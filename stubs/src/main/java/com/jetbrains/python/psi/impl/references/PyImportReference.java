// Stand-in for the IDE host (the Python plug-in): the reference of a name in an import statement.
package com.jetbrains.python.psi.impl.references;

import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.resolve.PyResolveContext;

public class PyImportReference extends PyReferenceImpl {
  public PyImportReference(PyQualifiedExpression element, PyResolveContext context) {
    super(element, context);
  }

  /** The reference of a name in that import element or from-import statement. */
  public static PyImportReference forElement(PyQualifiedExpression expression, PsiElement importParent, PyResolveContext context) {
    return new PyImportReference(expression, context);
  }
}
