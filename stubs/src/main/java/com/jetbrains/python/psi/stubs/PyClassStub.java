// Stand-in for the IDE host (the Python plug-in): the stub of a class.
package com.jetbrains.python.psi.stubs;

public interface PyClassStub {
}
