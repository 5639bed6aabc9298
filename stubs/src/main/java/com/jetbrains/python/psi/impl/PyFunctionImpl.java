// Stand-in for the IDE host (the Python plug-in): the implementation of a function (no type inference here).
package com.jetbrains.python.psi.impl;

import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

public abstract class PyFunctionImpl implements PyFunction {
  public PyType getReturnStatementType(TypeEvalContext context) {
    return null;
  }
}
