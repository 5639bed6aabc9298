// Stand-in for the IDE host (the Python plug-in): a from-import statement.
package com.jetbrains.python.psi;

public interface PyFromImportStatement extends PyElement {
  PyReferenceExpression getImportSource();
}
