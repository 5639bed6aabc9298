/*
 * Element type for a name imported by a Cython cimport; it reuses the Python import element's stub
 * handling but yields CythonCImportElement.
 */
package com.jetbrains.cython.psi.elementTypes;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.jetbrains.cython.psi.CythonCImportElement;
import com.jetbrains.python.psi.PyImportElement;
import com.jetbrains.python.psi.impl.stubs.PyImportElementElementType;
import com.jetbrains.python.psi.stubs.PyImportElementStub;

import org.jetbrains.annotations.NotNull;

public class CythonCImportElementElementType extends PyImportElementElementType {
  public CythonCImportElementElementType() {
    super("CYTHON_CIMPORT_ELEMENT");
  }

  /**
   * Builds PSI from a parsed AST node; createPsi covers elements rebuilt from a stub instead.
   */
  public PsiElement createElement(@NotNull final ASTNode node) {
    return new CythonCImportElement(node);
  }

  public PyImportElement createPsi(final PyImportElementStub stub) {
    return new CythonCImportElement(stub);
  }

  /**
   * Returns the shared CIMPORT_ELEMENT constant rather than this instance, so stubs are tagged
   * with the single instance held in CythonElementTypes.
   */
  protected IStubElementType getStubElementType() {
    return CythonElementTypes.CIMPORT_ELEMENT;
  }
}
