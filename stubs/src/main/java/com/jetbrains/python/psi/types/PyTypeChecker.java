// Stand-in for the IDE host (the Python plug-in): whether a type fits an expected type.
package com.jetbrains.python.psi.types;

public class PyTypeChecker {
  /** Whether actual fits expected (an unknown type fits anything; otherwise the types must be equal here). */
  public static boolean match(PyType expected, PyType actual, TypeEvalContext context) {
    return expected == null || actual == null || expected.equals(actual);
  }
}
