package com.jetbrains.web2py.templates.ref;

import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.impl.references.PyQualifiedReference;
import com.jetbrains.python.psi.resolve.PyResolveContext;

import org.jetbrains.annotations.NotNull;

/**
 * The reference of a qualified name in a template ("a.b"): Python's; its qualifier is a web2py reference of its own.
 */
public class Web2PyQualifiedReference extends PyQualifiedReference {
  public Web2PyQualifiedReference(PyQualifiedExpression element, PyResolveContext context) {
    super(element, context);
  }

  @NotNull
  @Override
  protected PyQualifiedReference copyWithResolveContext(PyResolveContext context) {
    return new Web2PyQualifiedReference(myElement, context);
  }
}
