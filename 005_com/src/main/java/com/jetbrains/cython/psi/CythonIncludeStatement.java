package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.impl.PyElementImpl;

/**
 * An "include \"file.pxi\"" statement.
 */
public class CythonIncludeStatement extends PyElementImpl implements com.jetbrains.python.psi.PyStatement {
  public CythonIncludeStatement(ASTNode node) {
    super(node);
  }
}
