// Stand-in for the IDE host (the Python plug-in): a for statement.
package com.jetbrains.python.psi;

public interface PyForStatement extends PyStatement {
}
