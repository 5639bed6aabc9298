// Stand-in for the IDE host (the Python plug-in): an expression that calls something.
package com.jetbrains.python.psi;

public interface PyCallSiteExpression extends PyExpression {
}
