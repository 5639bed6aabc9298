package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.impl.PyElementImpl;

/**
 * A "cdef:" or "cdef extern from ...:" block of declarations.
 */
public class CythonCdefBlock extends PyElementImpl implements com.jetbrains.python.psi.PyStatement {
  public CythonCdefBlock(ASTNode node) {
    super(node);
  }
}
