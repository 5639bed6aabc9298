/*
 * Puts the web2py statement and expression parsers into a Python parsing context at the default
 * language level. Both are created once per context and returned on every call, which is what lets
 * the template parser cast the statement parser safely.
 */
package com.jetbrains.web2py.templates.parser;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.python.parsing.ExpressionParsing;
import com.jetbrains.python.parsing.ParsingContext;
import com.jetbrains.python.parsing.StatementParsing;
import com.jetbrains.python.psi.LanguageLevel;

public class Web2PyParsingContext extends ParsingContext {

  private final StatementParsing pyStatementParser;
  private final ExpressionParsing expressionParser;

  public Web2PyParsingContext(PsiBuilder builder) {
    super(builder, LanguageLevel.getDefault());
    pyStatementParser = new Web2PyStatementParsing(this);
    expressionParser = new Web2PyExpressionParsing(this);
  }

  @Override
  public StatementParsing getStatementParser() {
    return pyStatementParser;
  }

  @Override
  public ExpressionParsing getExpressionParser() {
    return expressionParser;
  }
}
