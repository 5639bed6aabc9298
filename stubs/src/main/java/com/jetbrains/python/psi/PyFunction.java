// Stand-in for the IDE host (the Python plug-in): a Python function.
package com.jetbrains.python.psi;

public interface PyFunction extends PyElement, Callable, com.intellij.pom.Navigatable {
  String getName();

  PyDecoratorList getDecoratorList();

  PyClass getContainingClass();

  default PyParameterList getParameterList() {
    return null;
  }
}
