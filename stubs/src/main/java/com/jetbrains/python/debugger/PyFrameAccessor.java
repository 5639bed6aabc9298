// Stand-in for the IDE host (the Python plug-in): access to the frames of a Python process (debugger or console).
package com.jetbrains.python.debugger;

public interface PyFrameAccessor {
}
