/*
 * Holds the element types the SQLite grammar refers to, as interface constants created once when
 * the interface is first initialized. There are three groups: keyword tokens that exist only for
 * SQLite, shared tokens from SqlTokens under SQLite names, and composite node types for SQLite
 * statements. The shown parser compares token types by identity, so each constant here stands for
 * exactly one object.
 */
package com.intellij.sql.dialects.sqlite;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlCompositeElementType;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.sql.psi.impl.SqlKeywordTokenType;

/**
 * SQLite's tokens (its keywords and the shared tokens under SQLite's names) and statement nodes.
 */
public interface SqliteTypes {
  /**
   * Each keyword gets its own SqlKeywordTokenType named by the keyword in upper case, a distinct
   * object even where another dialect uses the same word. The lexer produces one of these only
   * when the keyword map it was built with maps the upper-cased word to it; otherwise the word
   * lexes as SQL_IDENT.
   */
  IElementType SQLITE_ANALYZE = new SqlKeywordTokenType("ANALYZE");
  IElementType SQLITE_ATTACH = new SqlKeywordTokenType("ATTACH");
  IElementType SQLITE_BEGIN = new SqlKeywordTokenType("BEGIN");
  IElementType SQLITE_COMMIT = new SqlKeywordTokenType("COMMIT");
  IElementType SQLITE_DATABASE = new SqlKeywordTokenType("DATABASE");
  IElementType SQLITE_DEFERRED = new SqlKeywordTokenType("DEFERRED");
  IElementType SQLITE_DETACH = new SqlKeywordTokenType("DETACH");
  IElementType SQLITE_END = new SqlKeywordTokenType("END");
  IElementType SQLITE_EXCLUSIVE = new SqlKeywordTokenType("EXCLUSIVE");
  IElementType SQLITE_EXPLAIN = new SqlKeywordTokenType("EXPLAIN");
  IElementType SQLITE_FILE = new SqlKeywordTokenType("FILE");
  IElementType SQLITE_FULL = new SqlKeywordTokenType("FULL");
  IElementType SQLITE_IMMEDIATE = new SqlKeywordTokenType("IMMEDIATE");
  IElementType SQLITE_INCREMENTAL = new SqlKeywordTokenType("INCREMENTAL");
  IElementType SQLITE_MEMORY = new SqlKeywordTokenType("MEMORY");
  IElementType SQLITE_NONE = new SqlKeywordTokenType("NONE");
  IElementType SQLITE_NORMAL = new SqlKeywordTokenType("NORMAL");
  IElementType SQLITE_OFF = new SqlKeywordTokenType("OFF");
  IElementType SQLITE_PASSIVE = new SqlKeywordTokenType("PASSIVE");
  IElementType SQLITE_PERSIST = new SqlKeywordTokenType("PERSIST");
  IElementType SQLITE_PLAN = new SqlKeywordTokenType("PLAN");
  IElementType SQLITE_PRAGMA = new SqlKeywordTokenType("PRAGMA");
  IElementType SQLITE_QUERY = new SqlKeywordTokenType("QUERY");
  IElementType SQLITE_REINDEX = new SqlKeywordTokenType("REINDEX");
  IElementType SQLITE_RELEASE = new SqlKeywordTokenType("RELEASE");
  IElementType SQLITE_RESTART = new SqlKeywordTokenType("RESTART");
  IElementType SQLITE_ROLLBACK = new SqlKeywordTokenType("ROLLBACK");
  IElementType SQLITE_SAVEPOINT = new SqlKeywordTokenType("SAVEPOINT");
  IElementType SQLITE_TRANSACTION = new SqlKeywordTokenType("TRANSACTION");
  IElementType SQLITE_TRUNCATE = new SqlKeywordTokenType("TRUNCATE");
  IElementType SQLITE_VACUUM = new SqlKeywordTokenType("VACUUM");
  IElementType SQLITE_WAL = new SqlKeywordTokenType("WAL");

  /**
   * These are the very objects from SqlTokens: SQLITE_AS == SqlTokens.SQL_AS, so a rule written
   * against the SQLite name matches a token the lexer tagged with the shared one. A fresh new
   * SqlKeywordTokenType("AS") here would be a different object and would never match it.
   */
  IElementType SQLITE_AS = SqlTokens.SQL_AS;
  IElementType SQLITE_DEFAULT = SqlTokens.SQL_DEFAULT;
  IElementType SQLITE_DELETE = SqlTokens.SQL_DELETE;
  IElementType SQLITE_TO = SqlTokens.SQL_TO;
  IElementType SQLITE_OP_EQ = SqlTokens.SQL_OP_EQ;
  IElementType SQLITE_LEFT_PAREN = SqlTokens.SQL_LEFT_PAREN;
  IElementType SQLITE_RIGHT_PAREN = SqlTokens.SQL_RIGHT_PAREN;

  /**
   * Statement nodes are SqlCompositeElementType, so they belong to SqlLanguage. None of them is in
   * the parser definition's reference or expression sets, so each is built as a plain
   * ASTWrapperPsiElement.
   */
  IElementType SQLITE_OTHER_STATEMENT = new SqlCompositeElementType("SQLITE_OTHER_STATEMENT");
  IElementType SQLITE_ANALYZE_STATEMENT = new SqlCompositeElementType("SQLITE_ANALYZE_STATEMENT");
  IElementType SQLITE_BEGIN_TRANSACTION_STATEMENT = new SqlCompositeElementType("SQLITE_BEGIN_TRANSACTION_STATEMENT");
  IElementType SQLITE_COMMIT_TRANSACTION_STATEMENT = new SqlCompositeElementType("SQLITE_COMMIT_TRANSACTION_STATEMENT");
  IElementType SQLITE_ROLLBACK_TRANSACTION_STATEMENT = new SqlCompositeElementType("SQLITE_ROLLBACK_TRANSACTION_STATEMENT");
  IElementType SQLITE_CREATE_SAVEPOINT_STATEMENT = new SqlCompositeElementType("SQLITE_CREATE_SAVEPOINT_STATEMENT");
  IElementType SQLITE_RELEASE_SAVEPOINT_STATEMENT = new SqlCompositeElementType("SQLITE_RELEASE_SAVEPOINT_STATEMENT");
  IElementType SQLITE_CREATE_SCHEMA_STATEMENT = new SqlCompositeElementType("SQLITE_CREATE_SCHEMA_STATEMENT");
  IElementType SQLITE_DETACH_DATABASE_STATEMENT = new SqlCompositeElementType("SQLITE_DETACH_DATABASE_STATEMENT");
  IElementType SQLITE_EXPLAIN_STATEMENT = new SqlCompositeElementType("SQLITE_EXPLAIN_STATEMENT");
  IElementType SQLITE_PRAGMA_STATEMENT = new SqlCompositeElementType("SQLITE_PRAGMA_STATEMENT");
  IElementType SQLITE_REINDEX_STATEMENT = new SqlCompositeElementType("SQLITE_REINDEX_STATEMENT");
  IElementType SQLITE_VACUUM_STATEMENT = new SqlCompositeElementType("SQLITE_VACUUM_STATEMENT");
}
