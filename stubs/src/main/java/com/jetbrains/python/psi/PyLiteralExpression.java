// Stand-in for the IDE host (the Python plug-in): a literal expression.
package com.jetbrains.python.psi;

public interface PyLiteralExpression extends PyExpression {
}
