// Stand-in for the IDE host (the Python plug-in): an augmented assignment statement (x += value).
package com.jetbrains.python.psi;

public interface PyAugAssignmentStatement extends PyStatement {
  PyExpression getValue();
}
