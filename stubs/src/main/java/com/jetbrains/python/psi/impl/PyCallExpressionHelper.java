// Stand-in for the IDE host (the Python plug-in): helpers for calls. The callee's class is read from the call's file (its
// classes and from-imports); there is no resolve into the SDK's library here.
package com.jetbrains.python.psi.impl;

import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;

public class PyCallExpressionHelper {
  public static PyClass resolveCalleeClass(PyCallExpression call) {
    PyExpression callee = call.getCallee();
    if (callee == null || callee.getText() == null || !(call.getContainingFile() instanceof PyFileImpl)) return null;
    return ((PyFileImpl)call.getContainingFile()).resolveClassName(call, callee.getText().trim());
  }
}
