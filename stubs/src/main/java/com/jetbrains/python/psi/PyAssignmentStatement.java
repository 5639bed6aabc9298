// Stand-in for the IDE host (the Python plug-in): an assignment statement.
package com.jetbrains.python.psi;

public interface PyAssignmentStatement extends PyStatement {
  PyExpression getAssignedValue();

  default PyExpression getLeftHandSideExpression() {
    return null;
  }
}
