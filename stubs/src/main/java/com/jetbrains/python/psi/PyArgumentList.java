// Stand-in for the IDE host (the Python plug-in): the arguments of a call.
package com.jetbrains.python.psi;

public interface PyArgumentList extends PyElement {
}
