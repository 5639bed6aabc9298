// Stand-in for the IDE host: makes PsiBuilders (the working PsiBuilderImpl) over a text.
package com.intellij.lang;

import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;

public class PsiBuilderFactory {
  private static final PsiBuilderFactory INSTANCE = new PsiBuilderFactory();

  public static PsiBuilderFactory getInstance() {
    return INSTANCE;
  }

  public PsiBuilder createBuilder(Project project, ParserDefinition definition, Lexer lexer, CharSequence text) {
    return new PsiBuilderImpl(project, definition, lexer, text);
  }
}
