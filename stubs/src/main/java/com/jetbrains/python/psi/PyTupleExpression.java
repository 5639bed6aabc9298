// Stand-in for the IDE host (the Python plug-in): a tuple "a, b" or "(a, b)".
package com.jetbrains.python.psi;

public interface PyTupleExpression extends PyExpression {
  PyExpression[] getElements();
}
