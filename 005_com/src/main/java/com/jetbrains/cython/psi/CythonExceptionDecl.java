package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.impl.PyElementImpl;

/**
 * The "except ..." clause of a C function declaration.
 */
public class CythonExceptionDecl extends PyElementImpl {
  public CythonExceptionDecl(ASTNode node) {
    super(node);
  }
}
