/*
 * Base PSI class for expressions; it infers a type only for literals, from their last token.
 */
package com.intellij.sql.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.sql.psi.SqlType;

/**
 * An expression; a literal's type is told by its token.
 */
public class SqlExpressionImpl extends ASTWrapperPsiElement implements SqlExpression {
  public SqlExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  public SqlType getSqlType_2() {
    ASTNode node = getNode();
    // Any node that is not a literal, a binary expression included, yields UNKNOWN.
    if (node.getElementType() != SqlCompositeElementTypes.SQL_LITERAL_EXPRESSION) return SqlType.UNKNOWN;
    ASTNode last = node.getLastChildNode();
    IElementType token = last == null ? null : last.getElementType();
    if (token == SqlTokens.SQL_STRING) return SqlType.VARCHAR;
    if (token == SqlTokens.SQL_NUMBER) {
      String text = last.getText();
      // The hex check comes first because hex digits include e and E: "0x1E" is INTEGER, while
      // "1.5" and "2e3" are REAL and "42" is INTEGER.
      boolean hex = text.startsWith("0x") || text.startsWith("0X");
      return !hex && (text.contains(".") || text.contains("e") || text.contains("E")) ? SqlType.REAL : SqlType.INTEGER;
    }
    // A literal that ends in any other token, such as a keyword, is UNKNOWN.
    return SqlType.UNKNOWN;
  }
}
