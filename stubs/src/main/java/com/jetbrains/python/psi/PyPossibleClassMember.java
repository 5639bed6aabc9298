// Stand-in for the IDE host (the Python plug-in): an element that may belong to a class.
package com.jetbrains.python.psi;

public interface PyPossibleClassMember {
  PyClass getContainingClass();
}
