/*
 * Marks a cast node as an expression element; the cast's target type and operand are not
 * interpreted here.
 */
package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.impl.PyElementImpl;

/**
 * A type cast, "<T>x" or "<T?>x".
 */
public class CythonTypeCastExpression extends PyElementImpl implements com.jetbrains.python.psi.PyExpression {
  public CythonTypeCastExpression(ASTNode node) {
    super(node);
  }
}
