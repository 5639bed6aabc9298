// Stand-in for the IDE host (the Python plug-in): the stub of a ParameterList (none are built here).
package com.jetbrains.python.psi.stubs;

public interface PyParameterListStub {
}
