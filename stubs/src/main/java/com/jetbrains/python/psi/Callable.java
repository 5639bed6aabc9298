// Stand-in for the IDE host (the Python plug-in): something that can be called (a function or a class).
package com.jetbrains.python.psi;

public interface Callable extends PyTypedElement {
  String getQualifiedName();
}
