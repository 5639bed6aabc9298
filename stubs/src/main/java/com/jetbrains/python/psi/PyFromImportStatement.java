// Stand-in for the IDE host (the Python plug-in): a from-import statement.
package com.jetbrains.python.psi;

public interface PyFromImportStatement extends PyElement {
  PyReferenceExpression getImportSource();

  /** The qualified name of the module imported from, "x.y" in "from x.y import z". */
  default com.intellij.psi.util.QualifiedName getImportSourceQName() {
    PyReferenceExpression source = getImportSource();
    return source == null || source.getText() == null ? null : com.intellij.psi.util.QualifiedName.fromDottedString(source.getText().trim());
  }
}
