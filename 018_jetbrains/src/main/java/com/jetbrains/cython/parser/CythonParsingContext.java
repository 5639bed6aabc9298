/*
 * Creates one parser of each kind over a single context, so each parser reaches the others and the
 * shared builder through these getters. The overridden getters return the Cython subtypes, so
 * callers need no casts.
 */
package com.jetbrains.cython.parser;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.python.parsing.ParsingContext;
import com.jetbrains.python.parsing.ParsingScope;
import com.jetbrains.python.parsing.StatementParsing;
import com.jetbrains.python.psi.LanguageLevel;

public class CythonParsingContext extends ParsingContext {
  private final CythonStatementParsing statementParser;
  private final CythonExpressionParsing expressionParser;
  private final CythonFunctionParsing functionParser;
  private final CythonDeclParsing declParser;

  public CythonParsingContext(final PsiBuilder builder, final LanguageLevel level, StatementParsing.FUTURE futureFlag) {
    super(builder, level, futureFlag);
    // Parsers are built after super so the builder and level are already set, and each receives
    // this context.
    statementParser = new CythonStatementParsing(this, futureFlag);
    expressionParser = new CythonExpressionParsing(this);
    functionParser = new CythonFunctionParsing(this);
    declParser = new CythonDeclParsing(this);
  }

  @Override
  public CythonStatementParsing getStatementParser() {
    return statementParser;
  }

  @Override
  public CythonExpressionParsing getExpressionParser() {
    return expressionParser;
  }

  @Override
  public CythonFunctionParsing getFunctionParser() {
    return functionParser;
  }

  @Override
  public ParsingScope emptyParsingScope() {
    // A new Cython scope on every call is what lets the function parser cast scopes to
    // CythonParsingScope.
    return new CythonParsingScope();
  }


  public CythonDeclParsing getDeclParser() {
    return declParser;
  }
}
