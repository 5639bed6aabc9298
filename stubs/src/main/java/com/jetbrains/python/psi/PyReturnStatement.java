// Stand-in for the IDE host (the Python plug-in): a return statement.
package com.jetbrains.python.psi;

public interface PyReturnStatement extends PyStatement {
  PyExpression getExpression();
}
