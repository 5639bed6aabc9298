/*
 * Static helpers for SQL PSI: a file's dialect and completion items for keywords and functions.
 */
package com.intellij.sql.psi.impl;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.dialects.functions.SqlFunctionDefinition;
import com.intellij.sql.psi.SqlFile;

public class SqlImplUtil {
  /**
   * Private, so the class is never instantiated.
   */
  private SqlImplUtil() {
  }

  public static SqlLanguageDialect getSqlLanguage(SqlFile file) {
    return file.getSqlLanguage();
  }

  /** A keyword item. */
  public static LookupElement createLookupItem(String keyword) {
    return LookupElementBuilder.create(keyword);
  }

  /** A function item: its name, with the prototype's arguments as the tail. */
  public static LookupElement createLookupItem(SqlFunctionDefinition definition, SqlFunctionDefinition.Prototype prototype,
                                               SqlLanguageDialect dialect) {
    // Shows the function name with the prototype's argument text as its tail; the lookup string is
    // the name alone, so typing matches only the name.
    return LookupElementBuilder.create(definition.getName()).withTailText(prototype.getArguments());
  }
}
