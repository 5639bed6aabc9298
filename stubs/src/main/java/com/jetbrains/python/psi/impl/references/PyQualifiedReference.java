// Stand-in for the IDE host (the Python plug-in): the reference of a qualified Python name ("a.b").
package com.jetbrains.python.psi.impl.references;

import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.resolve.PyResolveContext;

public class PyQualifiedReference extends PyReferenceImpl {
  public PyQualifiedReference(PyQualifiedExpression element, PyResolveContext context) {
    super(element, context);
  }

  protected PyQualifiedReference copyWithResolveContext(PyResolveContext context) {
    return new PyQualifiedReference(myElement, context);
  }
}
