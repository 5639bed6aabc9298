/*
 * Supplies a parsing context whose statement, expression, function and declaration parsers are
 * Cython-specific, each built once with this context so they share its builder and scope state.
 * New scopes are created as CythonParsingScope, which getScope depends on when narrowing the
 * inherited scope.
 */
package com.jetbrains.cython.parser;

import com.intellij.lang.SyntaxTreeBuilder;
import com.jetbrains.python.parsing.ParsingContext;
import com.jetbrains.python.parsing.ParsingScope;
import com.jetbrains.python.psi.LanguageLevel;

import org.jetbrains.annotations.NotNull;

public class CythonParsingContext extends ParsingContext {
  private final CythonStatementParsing myStmtParser;
  private final CythonExpressionParsing myExprParser;
  private final CythonFunctionParsing myFuncParser;
  private final CythonDeclParsing myDeclParser;

  public CythonParsingContext(SyntaxTreeBuilder builder, LanguageLevel languageLevel) {
    super(builder, languageLevel);
    myStmtParser = new CythonStatementParsing(this);
    myExprParser = new CythonExpressionParsing(this);
    myFuncParser = new CythonFunctionParsing(this);
    myDeclParser = new CythonDeclParsing(this);
  }

  @Override
  @NotNull
  public CythonParsingScope getScope() {
    final ParsingScope scope = super.getScope();
    // Holds only while every scope on the context is a CythonParsingScope; with assertions
    // disabled, a wrong type fails at the cast instead.
    assert scope instanceof CythonParsingScope;
    return (CythonParsingScope)scope;
  }

  @Override
  public CythonStatementParsing getStatementParser() {
    return myStmtParser;
  }

  @Override
  public CythonExpressionParsing getExpressionParser() {
    return myExprParser;
  }

  @Override
  public CythonFunctionParsing getFunctionParser() {
    return myFuncParser;
  }

  @Override
  public ParsingScope emptyParsingScope() {
    // Returning the Cython subtype here keeps the narrowing in getScope valid.
    return new CythonParsingScope();
  }

  /**
   * Not an override, so callers need a CythonParsingContext reference to reach the declaration
   * parser.
   */
  public CythonDeclParsing getDeclParser() {
    return myDeclParser;
  }
}
