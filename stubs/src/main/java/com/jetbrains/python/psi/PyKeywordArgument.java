// Stand-in for the IDE host (the Python plug-in): a keyword argument "name=value".
package com.jetbrains.python.psi;

public interface PyKeywordArgument extends PyExpression {
  String getKeyword();

  PyExpression getValueExpression();
}
