/*
 * Wraps the star of a wildcard cimport as a plain element with no behaviour.
 */
package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.impl.PyElementImpl;

/**
 * The "*" of "from x cimport *".
 */
public class CythonStarCImportElement extends PyElementImpl {
  public CythonStarCImportElement(ASTNode node) {
    super(node);
  }
}
