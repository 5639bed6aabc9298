// Stand-in for the IDE host (the Python plug-in): a dict literal.
package com.jetbrains.python.psi;

public interface PyDictLiteralExpression extends PyExpression {
  PyKeyValueExpression[] getElements();
}
