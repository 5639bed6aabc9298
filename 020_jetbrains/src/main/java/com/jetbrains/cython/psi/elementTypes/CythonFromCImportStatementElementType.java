/*
 * Element type for Cython from-cimport statements, reusing Python's from-import stub handling
 * while producing CythonFromCImportStatement PSI.
 */
package com.jetbrains.cython.psi.elementTypes;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.jetbrains.cython.psi.CythonFromCImportStatement;
import com.jetbrains.python.psi.PyFromImportStatement;
import com.jetbrains.python.psi.impl.stubs.PyFromImportStatementElementType;
import com.jetbrains.python.psi.stubs.PyFromImportStatementStub;

import org.jetbrains.annotations.NotNull;

public class CythonFromCImportStatementElementType extends PyFromImportStatementElementType {
  public CythonFromCImportStatementElementType() {
    super("CYTHON_FROM_CIMPORT_STATEMENT");
  }

  public PsiElement createElement(@NotNull final ASTNode node) {
    // Parsed nodes and stub-loaded elements both become CythonFromCImportStatement, so Cython
    // behaviour holds whichever path built the element.
    return new CythonFromCImportStatement(node);
  }

  public PyFromImportStatement createPsi(final PyFromImportStatementStub stub) {
    return new CythonFromCImportStatement(stub);
  }

  protected IStubElementType getStubElementType() {
    // Returns the FROM_CIMPORT_STATEMENT constant, the single instance registered in
    // CythonElementTypes.
    return CythonElementTypes.FROM_CIMPORT_STATEMENT;
  }
}
