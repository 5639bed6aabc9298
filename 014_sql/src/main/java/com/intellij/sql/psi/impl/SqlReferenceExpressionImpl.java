package com.intellij.sql.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlReferenceExpression;

/**
 * A name, qualified by the reference before its period; what it names lives in the database
 * model, which is not here, so it resolves to nothing.
 */
public class SqlReferenceExpressionImpl extends SqlExpressionImpl implements SqlReferenceExpression {
  public SqlReferenceExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  public SqlExpression getQualifierExpression() {
    PsiElement first = getFirstChild();
    return first instanceof SqlExpression ? (SqlExpression)first : null;
  }

  @Override
  public PsiElement resolve() {
    return null;
  }
}
