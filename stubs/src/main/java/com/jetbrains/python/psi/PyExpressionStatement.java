// Stand-in for the IDE host (the Python plug-in): an expression written as a statement.
package com.jetbrains.python.psi;

public interface PyExpressionStatement extends PyStatement {
  PyExpression getExpression();
}
