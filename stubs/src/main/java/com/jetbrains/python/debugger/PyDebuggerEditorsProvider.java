// Stand-in for the IDE host (the Python plug-in): the editors of expressions in the Python debugger.
package com.jetbrains.python.debugger;

public class PyDebuggerEditorsProvider {
}
