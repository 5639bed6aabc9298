/*
 * Wraps a ctypedef node as a statement; file-level name lookup descends into it to find declared
 * names.
 */
package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.impl.PyElementImpl;

/**
 * A "ctypedef" statement.
 */
public class CythonTypedefStatement extends PyElementImpl implements com.jetbrains.python.psi.PyStatement {
  public CythonTypedefStatement(ASTNode node) {
    super(node);
  }
}
