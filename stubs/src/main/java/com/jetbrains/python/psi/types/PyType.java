// Stand-in for the IDE host (the Python plug-in): a type of a Python value.
package com.jetbrains.python.psi.types;

public interface PyType {
  String getName();
}
