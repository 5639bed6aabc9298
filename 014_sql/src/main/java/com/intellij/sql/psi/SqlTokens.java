/*
 * Declares the lexer tokens shared by every dialect; the lexer emits these, and dialects alias
 * them or add keywords of their own.
 */
package com.intellij.sql.psi;

import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.impl.SqlKeywordTokenType;

/**
 * The tokens that every SQL dialect shares.
 */
public interface SqlTokens {
  /**
   * These two are the platform's own types, so the whitespace set in SqlParserDefinition hides
   * whitespace from the parser, and unrecognized characters use the platform's bad-character
   * token.
   */
  IElementType WHITE_SPACE = TokenType.WHITE_SPACE;
  IElementType SQL_BAD_CHARACTER = TokenType.BAD_CHARACTER;

  /**
   * Listed in COMMENT_TOKENS, so the builder skips them; a line comment stops before its newline,
   * and a block comment runs to its closer or the end of input.
   */
  IElementType SQL_LINE_COMMENT = new SqlTokenType("SQL_LINE_COMMENT");
  IElementType SQL_BLOCK_COMMENT = new SqlTokenType("SQL_BLOCK_COMMENT");

  /**
   * SQL_IDENT_DELIMITED keeps its surrounding double quotes or backticks; SQL_PARAMETER covers ?,
   * ?1, :name and $name.
   */
  IElementType SQL_IDENT = new SqlTokenType("SQL_IDENT");
  IElementType SQL_IDENT_DELIMITED = new SqlTokenType("SQL_IDENT_DELIMITED");
  IElementType SQL_STRING = new SqlTokenType("SQL_STRING");
  IElementType SQL_NUMBER = new SqlTokenType("SQL_NUMBER");
  IElementType SQL_PARAMETER = new SqlTokenType("SQL_PARAMETER");

  IElementType SQL_PERIOD = new SqlTokenType("SQL_PERIOD");
  IElementType SQL_COMMA = new SqlTokenType("SQL_COMMA");
  IElementType SQL_SEMICOLON = new SqlTokenType("SQL_SEMICOLON");
  IElementType SQL_COLON = new SqlTokenType("SQL_COLON");
  IElementType SQL_AT = new SqlTokenType("SQL_AT");
  IElementType SQL_LEFT_PAREN = new SqlTokenType("SQL_LEFT_PAREN");
  IElementType SQL_RIGHT_PAREN = new SqlTokenType("SQL_RIGHT_PAREN");
  IElementType SQL_LEFT_BRACKET = new SqlTokenType("SQL_LEFT_BRACKET");
  IElementType SQL_RIGHT_BRACKET = new SqlTokenType("SQL_RIGHT_BRACKET");

  /**
   * Both != and <> lex as SQL_OP_NEQ; a lone ! is a bad character.
   */
  IElementType SQL_OP_EQ = new SqlTokenType("SQL_OP_EQ");
  IElementType SQL_OP_EQEQ = new SqlTokenType("SQL_OP_EQEQ");
  IElementType SQL_OP_NEQ = new SqlTokenType("SQL_OP_NEQ");
  IElementType SQL_OP_LT = new SqlTokenType("SQL_OP_LT");
  IElementType SQL_OP_LE = new SqlTokenType("SQL_OP_LE");
  IElementType SQL_OP_GT = new SqlTokenType("SQL_OP_GT");
  IElementType SQL_OP_GE = new SqlTokenType("SQL_OP_GE");
  IElementType SQL_OP_PLUS = new SqlTokenType("SQL_OP_PLUS");
  IElementType SQL_OP_MINUS = new SqlTokenType("SQL_OP_MINUS");
  IElementType SQL_ASTERISK = new SqlTokenType("SQL_ASTERISK");
  IElementType SQL_OP_DIV = new SqlTokenType("SQL_OP_DIV");
  IElementType SQL_OP_MODULO = new SqlTokenType("SQL_OP_MODULO");
  IElementType SQL_OP_CONCAT = new SqlTokenType("SQL_OP_CONCAT");
  IElementType SQL_OP_BITAND = new SqlTokenType("SQL_OP_BITAND");
  IElementType SQL_OP_BITOR = new SqlTokenType("SQL_OP_BITOR");
  IElementType SQL_OP_BITNOT = new SqlTokenType("SQL_OP_BITNOT");
  IElementType SQL_OP_LSHIFT = new SqlTokenType("SQL_OP_LSHIFT");
  IElementType SQL_OP_RSHIFT = new SqlTokenType("SQL_OP_RSHIFT");

  /**
   * Shared keywords, named by the keyword; the lexer yields one only if the keyword map it was
   * given holds it, otherwise the word is SQL_IDENT.
   */
  IElementType SQL_AND = new SqlKeywordTokenType("AND");
  IElementType SQL_OR = new SqlKeywordTokenType("OR");
  IElementType SQL_NOT = new SqlKeywordTokenType("NOT");
  IElementType SQL_IS = new SqlKeywordTokenType("IS");
  IElementType SQL_IN = new SqlKeywordTokenType("IN");
  IElementType SQL_LIKE = new SqlKeywordTokenType("LIKE");
  IElementType SQL_NULL = new SqlKeywordTokenType("NULL");
  IElementType SQL_AS = new SqlKeywordTokenType("AS");
  IElementType SQL_DEFAULT = new SqlKeywordTokenType("DEFAULT");
  IElementType SQL_DELETE = new SqlKeywordTokenType("DELETE");
  IElementType SQL_TO = new SqlKeywordTokenType("TO");
}
