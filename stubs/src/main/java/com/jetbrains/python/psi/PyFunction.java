// Stand-in for the IDE host (the Python plug-in): a Python function.
package com.jetbrains.python.psi;

public interface PyFunction extends PyElement, com.intellij.pom.Navigatable {
  String getName();
}
