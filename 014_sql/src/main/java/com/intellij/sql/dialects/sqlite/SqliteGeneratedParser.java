package com.intellij.sql.dialects.sqlite;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlTokens;

/**
 * The SQLite parser: a file is statements separated by ';'. A statement that no rule matches is
 * reported with what was expected there and skipped up to the next ';'.
 */
public class SqliteGeneratedParser implements PsiParser {
  private static final TokenSet[] EXTENDS_SETS_ = {
    TokenSet.create(SqlCompositeElementTypes.SQL_BINARY_EXPRESSION, SqlCompositeElementTypes.SQL_EXPRESSION,
                    SqlCompositeElementTypes.SQL_FUNCTION_CALL, SqlCompositeElementTypes.SQL_LITERAL_EXPRESSION,
                    SqlCompositeElementTypes.SQL_PAREN_EXPRESSION, SqlCompositeElementTypes.SQL_PRIMARY_EXPRESSION,
                    SqlCompositeElementTypes.SQL_REFERENCE, SqlCompositeElementTypes.SQL_UNARY_EXPRESSION),
  };

  public static boolean type_extends_(IElementType child_, IElementType parent_) {
    for (TokenSet set : EXTENDS_SETS_) {
      if (set.contains(child_) && set.contains(parent_)) return true;
    }
    return false;
  }

  @Override
  public ASTNode parse(IElementType root_, PsiBuilder builder_) {
    builder_ = SqliteGeneratedParserUtil.adapt_builder_(root_, builder_, this);
    PsiBuilder.Marker marker_ = builder_.mark();
    root(builder_, 1);
    while (builder_.getTokenType() != null) builder_.advanceLexer();
    marker_.done(root_);
    return builder_.getTreeBuilt();
  }

  // root ::= (statement? ';')*
  static boolean root(PsiBuilder builder_, int level_) {
    while (true) {
      if (SqliteGeneratedParserUtil.consumeToken(builder_, SqlTokens.SQL_SEMICOLON)) continue;
      // tried at the end too, where it only records what could start a statement there
      boolean eof_ = builder_.eof();
      boolean result_ = statement(builder_, level_ + 1);
      if (eof_) break;
      if (result_ && builder_.eof()) break;
      if (result_ && SqliteGeneratedParserUtil.consumeToken(builder_, SqlTokens.SQL_SEMICOLON)) continue;
      // report what was expected and skip the rest of the statement
      String message = SqliteGeneratedParserUtil.getExpectedMessage(builder_);
      PsiBuilder.Marker skipped_ = builder_.mark();
      while (!builder_.eof() && builder_.getTokenType() != SqlTokens.SQL_SEMICOLON) builder_.advanceLexer();
      skipped_.error(message);
    }
    return true;
  }

  // statement ::= other_statement
  public static boolean statement(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "statement")) return false;
    return SqliteOtherParsing.other_statement(builder_, level_ + 1);
  }

  // boolean_literal ::= 1 | 0 | TRUE | FALSE | YES | NO | ON | OFF
  public static boolean boolean_literal(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "boolean_literal")) return false;
    PsiBuilder.Marker marker_ = builder_.mark();
    boolean result_ = false;
    for (String value : new String[]{"1", "0", "TRUE", "FALSE", "YES", "NO", "ON", "OFF"}) {
      result_ = SqliteGeneratedParserUtil.consumeToken(builder_, value);
      if (result_) break;
    }
    if (result_) marker_.done(SqlCompositeElementTypes.SQL_LITERAL_EXPRESSION);
    else marker_.rollbackTo();
    return result_;
  }
}
