/*
 * Wraps a compile-time IF block as a statement element, with no behaviour beyond the base element.
 */
package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.impl.PyElementImpl;

/**
 * A compile-time "IF/ELIF/ELSE" statement.
 */
public class CythonMacroIfStatement extends PyElementImpl implements com.jetbrains.python.psi.PyStatement {
  public CythonMacroIfStatement(ASTNode node) {
    super(node);
  }
}
