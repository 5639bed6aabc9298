// Stand-in for the IDE host (the Python plug-in): a with statement.
package com.jetbrains.python.psi;

public interface PyWithStatement extends PyStatement {
}
