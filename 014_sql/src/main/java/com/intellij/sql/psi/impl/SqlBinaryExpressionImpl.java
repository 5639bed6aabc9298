/*
 * Finds the operands and the operator by scanning the node's children, so it depends only on their
 * order.
 */
package com.intellij.sql.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlBinaryExpression;
import com.intellij.sql.psi.SqlExpression;

/**
 * An operand, an operator, an operand.
 */
public class SqlBinaryExpressionImpl extends SqlExpressionImpl implements SqlBinaryExpression {
  public SqlBinaryExpressionImpl(ASTNode node) {
    super(node);
  }

  /**
   * i advances only on expression children, because of the short-circuit &&; operand(1) is the
   * second expression child, and null comes back when there are fewer.
   */
  private SqlExpression operand(int index) {
    int i = 0;
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof SqlExpression && i++ == index) return (SqlExpression)child;
    }
    return null;
  }

  @Override
  public SqlExpression getLOperand() {
    return operand(0);
  }

  @Override
  public SqlExpression getROperand() {
    return operand(1);
  }

  @Override
  public IElementType getOpSign() {
    SqlExpression left = getLOperand();
    // Scans the siblings after the left operand up to the next expression and returns the first
    // leaf with non-blank text; for "a + b" that is SQL_OP_PLUS, with whitespace skipped.
    for (ASTNode node = left == null ? null : left.getNode().getTreeNext(); node != null; node = node.getTreeNext()) {
      if (node.getPsi() instanceof SqlExpression) break;
      if (node.getFirstChildNode() == null && node.getText().trim().length() > 0) return node.getElementType();
    }
    return null;
  }
}
