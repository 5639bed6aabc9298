// Stand-in for the IDE host (the Python plug-in): a try-except statement.
package com.jetbrains.python.psi;

public interface PyTryExceptStatement extends PyStatement {
}
