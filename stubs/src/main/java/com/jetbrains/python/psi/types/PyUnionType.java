// Stand-in for the IDE host (the Python plug-in): a type that is one of several.
package com.jetbrains.python.psi.types;

public class PyUnionType {
  /** The type, marked as weak (it may also be something else); no unions are built here, so the type as it is. */
  public static PyType createWeakType(PyType type) {
    return type;
  }

  /** One of the two types (no unions are built here): the first, else the second. */
  public static PyType union(PyType type1, PyType type2) {
    return type1 != null ? type1 : type2;
  }
}
