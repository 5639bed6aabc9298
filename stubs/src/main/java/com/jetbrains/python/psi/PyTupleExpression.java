// Stand-in for the IDE host (the Python plug-in): a tuple expression (`1, "One"`).
package com.jetbrains.python.psi;

public interface PyTupleExpression extends PyExpression {
  default PyExpression[] getElements() {
    return PyExpression.EMPTY_ARRAY;
  }
}
