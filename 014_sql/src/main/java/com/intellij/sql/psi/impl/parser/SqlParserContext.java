package com.intellij.sql.psi.impl.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.pratt.MutableMarker;

/**
 * What a hand-written SQL parser works on: the builder, and markers that can be rolled back.
 */
public class SqlParserContext {
  private final PsiBuilder myBuilder;

  public SqlParserContext(PsiBuilder builder) {
    myBuilder = builder;
  }

  public PsiBuilder getBuilder() {
    return myBuilder;
  }

  public MutableMarker mark() {
    return new MutableMarker(myBuilder.mark());
  }
}
