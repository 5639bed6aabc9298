// Stand-in for the IDE host (the Python plug-in): evaluates constant expressions (here the literals True, False and None, and string literals).
package com.jetbrains.python.psi.impl;

import com.jetbrains.python.psi.PyExpression;

public class PyEvaluator {
  public static <T> T evaluate(PyExpression expression, Class<T> resultType) {
    if (expression == null) return null;
    String text = expression.getText();
    Object value = "True".equals(text) ? Boolean.TRUE : "False".equals(text) ? Boolean.FALSE : PyPsiUtils.strValue(expression);
    return resultType.isInstance(value) ? resultType.cast(value) : null;
  }
}
