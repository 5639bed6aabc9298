// Stand-in for the IDE host (the Python plug-in): a string literal.
package com.jetbrains.python.psi;

public interface PyStringLiteralExpression extends PyExpression {
  String getStringValue();
}
