// Stand-in for the IDE host (the Python plug-in): an import statement ("import a.b as c").
package com.jetbrains.python.psi;

public interface PyImportStatement extends PyElement {
}
