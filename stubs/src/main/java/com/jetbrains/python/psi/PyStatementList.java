// Stand-in for the IDE host (the Python plug-in): the statements of a block.
package com.jetbrains.python.psi;

public interface PyStatementList extends PyElement {
}
