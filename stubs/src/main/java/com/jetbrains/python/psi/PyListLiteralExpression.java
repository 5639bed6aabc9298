// Stand-in for the IDE host (the Python plug-in): a list literal "[a, b]".
package com.jetbrains.python.psi;

public interface PyListLiteralExpression extends PySequenceExpression {
  PyExpression[] getElements();
}
