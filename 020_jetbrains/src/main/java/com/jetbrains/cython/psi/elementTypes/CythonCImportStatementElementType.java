/*
 * Element type for a Cython cimport statement, reusing Python's import statement stub handling
 * while producing CythonCImportStatement PSI.
 */
package com.jetbrains.cython.psi.elementTypes;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.jetbrains.cython.psi.CythonCImportStatement;
import com.jetbrains.python.psi.PyImportStatement;
import com.jetbrains.python.psi.impl.stubs.PyImportStatementElementType;
import com.jetbrains.python.psi.stubs.PyImportStatementStub;

import org.jetbrains.annotations.NotNull;

public class CythonCImportStatementElementType extends PyImportStatementElementType {
  public CythonCImportStatementElementType() {
    super("CYTHON_CIMPORT_STATEMENT");
  }

  /**
   * Creates the PSI from a parsed node; the stub path below yields the same class, so callers see
   * one type either way.
   */
  public PsiElement createElement(@NotNull final ASTNode node) {
    return new CythonCImportStatement(node);
  }

  public PyImportStatement createPsi(final PyImportStatementStub stub) {
    return new CythonCImportStatement(stub);
  }

  /**
   * Hands back the CIMPORT_STATEMENT constant, the one instance shared through CythonElementTypes.
   */
  protected IStubElementType getStubElementType() {
    return CythonElementTypes.CIMPORT_STATEMENT;
  }
}
