package com.intellij.sql.completion;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.sql.dialects.GeneratedParserUtilBase;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.dialects.sqlite.SqliteDialect;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.impl.parser.SqlParserDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Keywords told by the dialect's parser at a position: the text before the position is parsed and
 * the keywords the parser expected at its end are the ones offered. Only dialects whose parser
 * records what it expects (the generated ones) are supported.
 */
public class SqlParserBasedCompletionHelper {
  private SqlParserBasedCompletionHelper() {
  }

  public static boolean isSupported(SqlLanguageDialect dialect) {
    return dialect instanceof SqliteDialect;
  }

  public static Collection<String> suggestKeywords(PsiElement position) {
    PsiFile file = position.getContainingFile();
    if (!(file instanceof SqlFile)) return Collections.emptyList();
    SqlLanguageDialect dialect = ((SqlFile)file).getSqlLanguage();
    int offset = position.getTextRange().getStartOffset();
    SqlParserDefinition definition = new SqlParserDefinition();
    PsiBuilder builder = PsiBuilderFactory.getInstance().createBuilder(file.getProject(), definition, definition.createLexer(file.getProject()),
                                                                       file.getText().substring(0, offset));
    dialect.createParser().parse(definition.getFileNodeType(), builder);
    List<String> keywords = new ArrayList<String>();
    for (String expected : GeneratedParserUtilBase.getExpected(builder, offset)) {
      if (dialect.getKeywordTokens().containsKey(expected) && !keywords.contains(expected)) keywords.add(expected);
    }
    return keywords;
  }
}
