/*
 * Marks a sizeof node as an expression element; it computes no type or value.
 */
package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.impl.PyElementImpl;

/**
 * A "sizeof(type)" expression.
 */
public class CythonSizeOfExpression extends PyElementImpl implements com.jetbrains.python.psi.PyExpression {
  public CythonSizeOfExpression(ASTNode node) {
    super(node);
  }
}
