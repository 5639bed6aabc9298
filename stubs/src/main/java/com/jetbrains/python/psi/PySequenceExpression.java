// Stand-in for the IDE host (the Python plug-in): a literal of a sequence of elements (list, tuple, set).
package com.jetbrains.python.psi;

public interface PySequenceExpression extends PyExpression {
  PyExpression[] getElements();
}
