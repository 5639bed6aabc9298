/*
 * Reuses Python's import element for one cimport name, built either from its syntax node or from a
 * stub tied to the CIMPORT_ELEMENT element type.
 */
package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.jetbrains.cython.psi.elementTypes.CythonElementTypes;
import com.jetbrains.python.psi.impl.PyImportElementImpl;
import com.jetbrains.python.psi.stubs.PyImportElementStub;

/**
 * One name of a cimport statement.
 */
public class CythonCImportElement extends PyImportElementImpl {
  public CythonCImportElement(ASTNode node) {
    super(node);
  }

  public CythonCImportElement(PyImportElementStub stub) {
    super(stub, CythonElementTypes.CIMPORT_ELEMENT);
  }
}
