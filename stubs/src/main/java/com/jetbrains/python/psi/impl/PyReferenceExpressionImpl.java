// Stand-in for the IDE host (the Python plug-in): the implementation of a reference expression.
package com.jetbrains.python.psi.impl;

import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

public abstract class PyReferenceExpressionImpl implements PyReferenceExpression {
  public PyType getType(TypeEvalContext context) {
    return context.getType(this);
  }
}
