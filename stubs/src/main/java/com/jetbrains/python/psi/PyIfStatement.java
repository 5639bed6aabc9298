// Stand-in for the IDE host (the Python plug-in): a if statement.
package com.jetbrains.python.psi;

public interface PyIfStatement extends PyStatement {
}
