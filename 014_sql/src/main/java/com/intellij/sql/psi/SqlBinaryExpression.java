/*
 * Two operands joined by an operator; getOpSign gives the operator's token type.
 */
package com.intellij.sql.psi;

import com.intellij.psi.tree.IElementType;

public interface SqlBinaryExpression extends SqlExpression {
  SqlExpression getLOperand();

  SqlExpression getROperand();

  IElementType getOpSign();
}
