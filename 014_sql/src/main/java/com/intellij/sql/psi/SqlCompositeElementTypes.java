/*
 * Declares the composite node types shared by all dialects, plus the file root type; the parser
 * definition maps them to PSI classes.
 */
package com.intellij.sql.psi;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.sql.SqlLanguage;

/**
 * The nodes of the SQL syntax tree that every dialect shares.
 */
public interface SqlCompositeElementTypes {
  /**
   * Root node type: getFileNodeType returns it, so it is the root_ that parse closes its outermost
   * marker with.
   */
  IFileElementType SQL_FILE = new IFileElementType("SQL_FILE", SqlLanguage.INSTANCE);

  IElementType SQL_GENERIC_ELEMENT = new SqlCompositeElementType("SQL_GENERIC_ELEMENT");
  IElementType SQL_IDENTIFIER = new SqlCompositeElementType("SQL_IDENTIFIER");

  /**
   * Only SQL_REFERENCE through SQL_SAVEPOINT_REFERENCE become SqlReferenceExpressionImpl; the
   * parameter and variable references become SqlExpressionImpl, and the last two plain wrappers.
   */
  IElementType SQL_REFERENCE = new SqlCompositeElementType("SQL_REFERENCE");
  IElementType SQL_COLUMN_REFERENCE = new SqlCompositeElementType("SQL_COLUMN_REFERENCE");
  IElementType SQL_TABLE_REFERENCE = new SqlCompositeElementType("SQL_TABLE_REFERENCE");
  IElementType SQL_INDEX_REFERENCE = new SqlCompositeElementType("SQL_INDEX_REFERENCE");
  IElementType SQL_SCHEMA_REFERENCE = new SqlCompositeElementType("SQL_SCHEMA_REFERENCE");
  IElementType SQL_SAVEPOINT_REFERENCE = new SqlCompositeElementType("SQL_SAVEPOINT_REFERENCE");
  IElementType SQL_PARAMETER_REFERENCE = new SqlCompositeElementType("SQL_PARAMETER_REFERENCE");
  IElementType SQL_VARIABLE_REFERENCE = new SqlCompositeElementType("SQL_VARIABLE_REFERENCE");
  IElementType SQL_ANY_CALLABLE_REFERENCE = new SqlCompositeElementType("SQL_ANY_CALLABLE_REFERENCE");
  IElementType SQL_GENERIC_AT_REFERENCE = new SqlCompositeElementType("SQL_GENERIC_AT_REFERENCE");

  /**
   * All of these except SQL_BINARY_EXPRESSION and SQL_EXPRESSION_LIST become SqlExpressionImpl;
   * the binary one gets SqlBinaryExpressionImpl and the list a plain wrapper.
   */
  IElementType SQL_EXPRESSION = new SqlCompositeElementType("SQL_EXPRESSION");
  IElementType SQL_PRIMARY_EXPRESSION = new SqlCompositeElementType("SQL_PRIMARY_EXPRESSION");
  IElementType SQL_BINARY_EXPRESSION = new SqlCompositeElementType("SQL_BINARY_EXPRESSION");
  IElementType SQL_UNARY_EXPRESSION = new SqlCompositeElementType("SQL_UNARY_EXPRESSION");
  IElementType SQL_LITERAL_EXPRESSION = new SqlCompositeElementType("SQL_LITERAL_EXPRESSION");
  IElementType SQL_PAREN_EXPRESSION = new SqlCompositeElementType("SQL_PAREN_EXPRESSION");
  IElementType SQL_FUNCTION_CALL = new SqlCompositeElementType("SQL_FUNCTION_CALL");
  IElementType SQL_EXPRESSION_LIST = new SqlCompositeElementType("SQL_EXPRESSION_LIST");
}
