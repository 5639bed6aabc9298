// Stand-in for the IDE host (the Python plug-in): the type of a callable value.
package com.jetbrains.python.psi.types;

import com.jetbrains.python.psi.PyQualifiedExpression;

public interface PyCallableType extends PyType {
  /** The type a call returns. */
  PyType getCallType(TypeEvalContext context, PyQualifiedExpression callSite);
}
