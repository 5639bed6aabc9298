// Stand-in for the IDE host (the Python plug-in): a parameter of a function.
package com.jetbrains.python.psi;

public interface PyParameter extends PyElement {
}
