/*
 * PSI file for SQL text; it always reports SQLite as its dialect.
 */
package com.intellij.sql.psi;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.psi.FileViewProvider;
import com.intellij.sql.SqlLanguage;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.psi.impl.parser.SqlParserDefinition;

/**
 * A SQL file, parsed in its dialect.
 */
public class SqlFile extends PsiFileBase {
  public SqlFile(FileViewProvider viewProvider) {
    super(viewProvider, SqlLanguage.INSTANCE);
  }

  /**
   * Takes the dialect from SqlParserDefinition, not from the file's content, so every SqlFile gets
   * the same one.
   */
  public SqlLanguageDialect getSqlLanguage() {
    return SqlParserDefinition.getDialect();
  }
}
