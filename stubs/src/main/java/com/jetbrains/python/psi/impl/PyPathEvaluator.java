// Stand-in for the IDE host (the Python plug-in): the path an expression stands for (here a string literal's value).
package com.jetbrains.python.psi.impl;

import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;

public class PyPathEvaluator {
  public static String evaluate(PyExpression expression) {
    return PyPsiUtils.strValue(expression);
  }

  public static String evaluatePath(PyExpression expression) {
    return evaluate(expression);
  }
}
