// Stand-in for the IDE host (the Python plug-in): a type that is one of several.
package com.jetbrains.python.psi.types;

public class PyUnionType {
  /** The type, marked as weak (it may also be something else); no unions are built here, so the type as it is. */
  public static PyType createWeakType(PyType type) {
    return type;
  }
}
