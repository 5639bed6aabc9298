// Stand-in for the IDE host (the Python plug-in): the target of an assignment.
package com.jetbrains.python.psi;

public interface PyTargetExpression extends PyExpression {
  String getName();
}
