package com.intellij.sql.completion;

import com.intellij.psi.PsiElement;
import com.intellij.sql.dialects.SqlLanguageDialect;

import java.util.Collection;
import java.util.Collections;

/**
 * Keywords told by the dialect's parser at a position. No dialect here records the keywords its
 * parser expects, so none is supported and completion takes the dialect's keyword list.
 */
public class SqlParserBasedCompletionHelper {
  private SqlParserBasedCompletionHelper() {
  }

  public static boolean isSupported(SqlLanguageDialect dialect) {
    return false;
  }

  public static Collection<String> suggestKeywords(PsiElement position) {
    return Collections.emptyList();
  }
}
