/*
 * Models a Cython address-of expression as a plain Python element node that counts as an
 * expression.
 */
package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.impl.PyElementImpl;

/**
 * An address-of expression, "&x".
 */
public class CythonAddressExpression extends PyElementImpl implements com.jetbrains.python.psi.PyExpression {
  public CythonAddressExpression(ASTNode node) {
    super(node);
  }
}
