// Stand-in for the IDE host (the Python plug-in): a "key: value" entry of a dict literal.
package com.jetbrains.python.psi;

public interface PyKeyValueExpression extends PyExpression {
  PyExpression getKey();

  PyExpression getValue();
}
