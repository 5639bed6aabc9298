// Stand-in for the IDE host (the Python plug-in): a statement.
package com.jetbrains.python.psi;

public interface PyStatement extends PyElement {
}
