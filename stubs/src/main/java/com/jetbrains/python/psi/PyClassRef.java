// Stand-in for the IDE host (the Python plug-in): a base of a class as it resolves.
package com.jetbrains.python.psi;

public interface PyClassRef extends PyElement {
  String getQualifiedName();

  PyClass getPyClass();
}
