/*
 * Reuses the Python from-import implementation for cimport statements. The AST constructor serves
 * parsed trees, and the stub constructor rebuilds the element from a stub tagged with the cimport
 * element type.
 */
package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.jetbrains.cython.psi.elementTypes.CythonElementTypes;
import com.jetbrains.python.psi.impl.PyFromImportStatementImpl;
import com.jetbrains.python.psi.stubs.PyFromImportStatementStub;

/**
 * A "from a cimport b, c" statement.
 */
public class CythonFromCImportStatement extends PyFromImportStatementImpl {
  public CythonFromCImportStatement(ASTNode node) {
    super(node);
  }

  public CythonFromCImportStatement(PyFromImportStatementStub stub) {
    super(stub, CythonElementTypes.FROM_CIMPORT_STATEMENT);
  }
}
