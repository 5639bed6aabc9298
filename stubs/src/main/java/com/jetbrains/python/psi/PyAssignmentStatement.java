// Stand-in for the IDE host (the Python plug-in): an assignment statement.
package com.jetbrains.python.psi;

public interface PyAssignmentStatement extends PyStatement {
  PyExpression getAssignedValue();

  default PyExpression[] getTargets() {
    return new PyExpression[0];
  }

  default PyExpression getLeftHandSideExpression() {
    return null;
  }
}
