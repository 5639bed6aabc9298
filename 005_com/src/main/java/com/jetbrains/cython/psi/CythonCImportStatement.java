/*
 * Reuses Python's import statement for cimport, built either from its syntax node or from a stub
 * tied to the CIMPORT_STATEMENT element type.
 */
package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.jetbrains.cython.psi.elementTypes.CythonElementTypes;
import com.jetbrains.python.psi.impl.PyImportStatementImpl;
import com.jetbrains.python.psi.stubs.PyImportStatementStub;

/**
 * A "cimport a.b as c" statement.
 */
public class CythonCImportStatement extends PyImportStatementImpl {
  public CythonCImportStatement(ASTNode node) {
    super(node);
  }

  public CythonCImportStatement(PyImportStatementStub stub) {
    super(stub, CythonElementTypes.CIMPORT_STATEMENT);
  }
}
