// Stand-in for the IDE host (the Python plug-in): helpers for calls (no resolve into the SDK's library here: nothing found).
package com.jetbrains.python.psi.impl;

import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;

public class PyCallExpressionHelper {
  public static PyClass resolveCalleeClass(PyCallExpression call) {
    return null;
  }
}
