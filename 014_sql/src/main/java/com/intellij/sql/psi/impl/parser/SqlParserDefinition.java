/*
 * Connects SQL files to the platform: the lexer and the parser both come from the dialect, which
 * is always SQLite, and createElement picks a PSI class for each composite node by its type. The
 * token sets tell the builder which tokens to skip as whitespace and comments.
 */
package com.intellij.sql.psi.impl.parser;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.dialects.sqlite.SqliteDialect;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.sql.psi.impl.SqlBinaryExpressionImpl;
import com.intellij.sql.psi.impl.SqlExpressionImpl;
import com.intellij.sql.psi.impl.SqlIdentifierImpl;
import com.intellij.sql.psi.impl.SqlReferenceExpressionImpl;
import com.intellij.sql.psi.impl.lexer.SqlLexer;

/**
 * Parsing of SQL files. Their dialect is SQLite, the one dialect here with a statement parser.
 */
public class SqlParserDefinition implements ParserDefinition {
  /**
   * The builder skips these tokens when parser rules read, but keeps them in the tree.
   */
  public static final TokenSet COMMENT_TOKENS = TokenSet.create(SqlTokens.SQL_LINE_COMMENT, SqlTokens.SQL_BLOCK_COMMENT);
  public static final TokenSet WHITESPACE_TOKENS = TokenSet.create(SqlTokens.WHITE_SPACE);
  public static final TokenSet STRING_TOKENS = TokenSet.create(SqlTokens.SQL_STRING);

  /**
   * The six reference kinds built as SqlReferenceExpressionImpl; SQL_PARAMETER_REFERENCE and
   * SQL_VARIABLE_REFERENCE are under EXPRESSIONS instead.
   */
  private static final TokenSet REFERENCES = TokenSet.create(
    SqlCompositeElementTypes.SQL_REFERENCE, SqlCompositeElementTypes.SQL_COLUMN_REFERENCE, SqlCompositeElementTypes.SQL_TABLE_REFERENCE,
    SqlCompositeElementTypes.SQL_INDEX_REFERENCE, SqlCompositeElementTypes.SQL_SCHEMA_REFERENCE, SqlCompositeElementTypes.SQL_SAVEPOINT_REFERENCE);
  private static final TokenSet EXPRESSIONS = TokenSet.create(
    SqlCompositeElementTypes.SQL_EXPRESSION, SqlCompositeElementTypes.SQL_PRIMARY_EXPRESSION, SqlCompositeElementTypes.SQL_UNARY_EXPRESSION,
    SqlCompositeElementTypes.SQL_LITERAL_EXPRESSION, SqlCompositeElementTypes.SQL_PAREN_EXPRESSION, SqlCompositeElementTypes.SQL_FUNCTION_CALL,
    SqlCompositeElementTypes.SQL_PARAMETER_REFERENCE, SqlCompositeElementTypes.SQL_VARIABLE_REFERENCE);

  /**
   * Fixed to SQLite; SqlFile reads its dialect from here too.
   */
  public static SqlLanguageDialect getDialect() {
    return SqliteDialect.INSTANCE;
  }

  public Lexer createLexer(Project project) {
    return new SqlLexer(getDialect().getKeywordTokens());
  }

  public PsiParser createParser(Project project) {
    return getDialect().createParser();
  }

  public IFileElementType getFileNodeType() {
    return SqlCompositeElementTypes.SQL_FILE;
  }

  public TokenSet getWhitespaceTokens() {
    return WHITESPACE_TOKENS;
  }

  public TokenSet getCommentTokens() {
    return COMMENT_TOKENS;
  }

  public TokenSet getStringLiteralElements() {
    return STRING_TOKENS;
  }

  /**
   * Checks the binary type first, then references, expressions and identifiers; none of these sets
   * overlap, so the order does not change the result. For example, SQL_COLUMN_REFERENCE gives
   * SqlReferenceExpressionImpl, SQL_PARAMETER_REFERENCE gives SqlExpressionImpl, and a statement
   * node such as SQLITE_PRAGMA_STATEMENT falls through to ASTWrapperPsiElement.
   */
  public PsiElement createElement(ASTNode node) {
    IElementType type = node.getElementType();
    if (type == SqlCompositeElementTypes.SQL_BINARY_EXPRESSION) return new SqlBinaryExpressionImpl(node);
    if (REFERENCES.contains(type)) return new SqlReferenceExpressionImpl(node);
    if (EXPRESSIONS.contains(type)) return new SqlExpressionImpl(node);
    if (type == SqlCompositeElementTypes.SQL_IDENTIFIER) return new SqlIdentifierImpl(node);
    return new ASTWrapperPsiElement(node);
  }

  /**
   * Every file under this definition is a SqlFile.
   */
  public PsiFile createFile(FileViewProvider viewProvider) {
    return new SqlFile(viewProvider);
  }
}
