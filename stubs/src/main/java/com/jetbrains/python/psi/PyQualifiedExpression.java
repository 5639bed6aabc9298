// Stand-in for the IDE host (the Python plug-in): an expression with an optional qualifier ("a.b").
package com.jetbrains.python.psi;

public interface PyQualifiedExpression extends PyExpression {
  PyExpression getQualifier();
}
