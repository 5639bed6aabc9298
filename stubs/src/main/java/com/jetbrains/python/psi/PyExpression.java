// Stand-in for the IDE host (the Python plug-in): an expression of a Python file.
package com.jetbrains.python.psi;

public interface PyExpression extends PyTypedElement {
  default String getName() {
    return null;
  }

  PyExpression[] EMPTY_ARRAY = new PyExpression[0];
}
