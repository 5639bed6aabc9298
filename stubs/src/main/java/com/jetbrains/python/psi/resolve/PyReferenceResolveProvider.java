// Stand-in for the IDE host (the Python plug-in): an extension that resolves names the Python code cannot see.
package com.jetbrains.python.psi.resolve;

import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.List;

public interface PyReferenceResolveProvider {
  List<RatedResolveResult> resolveName(PyQualifiedExpression element, TypeEvalContext context);
}
