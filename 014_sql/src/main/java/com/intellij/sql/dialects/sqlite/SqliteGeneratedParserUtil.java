package com.intellij.sql.dialects.sqlite;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.SqlGeneratedParserUtil;

/**
 * The runtime of the SQLite parser: the common rules with SQLite as the dialect, so that the
 * keywords SQLite does not reserve are read as identifiers.
 */
public class SqliteGeneratedParserUtil extends SqlGeneratedParserUtil {
  public static PsiBuilder adapt_builder_(IElementType root, PsiBuilder builder, PsiParser parser) {
    PsiBuilder adapted = SqlGeneratedParserUtil.adapt_builder_(root, builder, parser);
    getErrorState(adapted).dialect = SqliteDialect.INSTANCE;
    return adapted;
  }
}
