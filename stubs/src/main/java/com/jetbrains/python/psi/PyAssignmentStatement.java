// Stand-in for the IDE host (the Python plug-in): an assignment statement.
package com.jetbrains.python.psi;

public interface PyAssignmentStatement extends PyStatement {
  PyExpression getAssignedValue();

  default PyExpression[] getTargets() {
    return new PyExpression[0];
  }

  /** Whether one of the targets has that name. */
  default boolean isAssignmentTo(String name) {
    for (PyExpression target : getTargets()) {
      if (name.equals(target.getName())) return true;
    }
    return false;
  }

  default PyExpression getLeftHandSideExpression() {
    return null;
  }
}
