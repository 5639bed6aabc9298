// Stand-in for the IDE host (the Python plug-in): one name of an import statement.
package com.jetbrains.python.psi;

public interface PyImportElement extends PyElement {
  /** "x.y" in "import x.y". */
  com.intellij.psi.util.QualifiedName getImportedQName();
}
