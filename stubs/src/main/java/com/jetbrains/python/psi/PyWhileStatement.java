// Stand-in for the IDE host (the Python plug-in): a while statement.
package com.jetbrains.python.psi;

public interface PyWhileStatement extends PyStatement {
}
