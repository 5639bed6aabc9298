/*
 * Wraps a compile-time DEF node as a statement element; it adds no behaviour of its own.
 */
package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.impl.PyElementImpl;

/**
 * A compile-time "DEF NAME = value" statement.
 */
public class CythonMacroDefStatement extends PyElementImpl implements com.jetbrains.python.psi.PyStatement {
  public CythonMacroDefStatement(ASTNode node) {
    super(node);
  }
}
