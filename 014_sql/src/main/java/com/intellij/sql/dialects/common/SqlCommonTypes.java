/*
 * Re-exports existing node types and punctuation tokens under one interface, so code that
 * implements or imports it can use the short names. Each constant is the very object from
 * SqlCompositeElementTypes or SqlTokens, so identity checks against either agree.
 */
package com.intellij.sql.dialects.common;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlTokens;

/**
 * The tokens and nodes the common expression parser (SqlGeneratedParser) reads and builds.
 */
public interface SqlCommonTypes {
  /**
   * Node types built for expressions, references, function calls and expression lists.
   */
  IElementType SQL_ANY_CALLABLE_REFERENCE = SqlCompositeElementTypes.SQL_ANY_CALLABLE_REFERENCE;
  IElementType SQL_BINARY_EXPRESSION = SqlCompositeElementTypes.SQL_BINARY_EXPRESSION;
  IElementType SQL_COLUMN_REFERENCE = SqlCompositeElementTypes.SQL_COLUMN_REFERENCE;
  IElementType SQL_EXPRESSION = SqlCompositeElementTypes.SQL_EXPRESSION;
  IElementType SQL_EXPRESSION_LIST = SqlCompositeElementTypes.SQL_EXPRESSION_LIST;
  IElementType SQL_FUNCTION_CALL = SqlCompositeElementTypes.SQL_FUNCTION_CALL;
  IElementType SQL_GENERIC_AT_REFERENCE = SqlCompositeElementTypes.SQL_GENERIC_AT_REFERENCE;
  IElementType SQL_PARAMETER_REFERENCE = SqlCompositeElementTypes.SQL_PARAMETER_REFERENCE;
  IElementType SQL_PRIMARY_EXPRESSION = SqlCompositeElementTypes.SQL_PRIMARY_EXPRESSION;
  IElementType SQL_REFERENCE = SqlCompositeElementTypes.SQL_REFERENCE;
  IElementType SQL_VARIABLE_REFERENCE = SqlCompositeElementTypes.SQL_VARIABLE_REFERENCE;

  /**
   * Punctuation tokens; as interface fields, all these constants are public static final.
   */
  IElementType SQL_AT = SqlTokens.SQL_AT;
  IElementType SQL_COLON = SqlTokens.SQL_COLON;
  IElementType SQL_COMMA = SqlTokens.SQL_COMMA;
  IElementType SQL_LEFT_BRACKET = SqlTokens.SQL_LEFT_BRACKET;
  IElementType SQL_LEFT_PAREN = SqlTokens.SQL_LEFT_PAREN;
  IElementType SQL_PERIOD = SqlTokens.SQL_PERIOD;
  IElementType SQL_RIGHT_BRACKET = SqlTokens.SQL_RIGHT_BRACKET;
  IElementType SQL_RIGHT_PAREN = SqlTokens.SQL_RIGHT_PAREN;
  IElementType SQL_SEMICOLON = SqlTokens.SQL_SEMICOLON;
}
