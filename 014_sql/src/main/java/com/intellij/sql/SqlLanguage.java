package com.intellij.sql;

import com.intellij.lang.Language;

/**
 * The SQL language; each dialect is a language based on it.
 */
public class SqlLanguage extends Language {
  public static final SqlLanguage INSTANCE = new SqlLanguage();

  private SqlLanguage() {
    super("SQL", "text/x-sql");
  }
}
