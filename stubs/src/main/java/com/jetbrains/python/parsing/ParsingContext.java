// Stand-in for the IDE host (the Python plug-in): what the Python parsers share: the builder, the language level, the
// statement and expression parsers, and a stack of scopes.
package com.jetbrains.python.parsing;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.python.psi.LanguageLevel;

import java.util.ArrayDeque;
import java.util.Deque;

public class ParsingContext {
  private final PsiBuilder myBuilder;
  private final LanguageLevel myLanguageLevel;
  private final Deque<ParsingScope> myScopes = new ArrayDeque<>();
  private StatementParsing myStatementParser;
  private ExpressionParsing myExpressionParser;

  public ParsingContext(PsiBuilder builder, LanguageLevel languageLevel) {
    myBuilder = builder;
    myLanguageLevel = languageLevel;
    myScopes.push(emptyParsingScope());
  }

  public ParsingContext(PsiBuilder builder, LanguageLevel languageLevel, StatementParsing.FUTURE futureFlag) {
    // The future flag is dropped here; the plug-in hands it to its statement parser.
    this(builder, languageLevel);
  }

  public PsiBuilder getBuilder() {
    return myBuilder;
  }

  public LanguageLevel getLanguageLevel() {
    return myLanguageLevel;
  }

  public StatementParsing getStatementParser() {
    if (myStatementParser == null) myStatementParser = new StatementParsing(this);
    return myStatementParser;
  }

  public ExpressionParsing getExpressionParser() {
    if (myExpressionParser == null) myExpressionParser = new ExpressionParsing(this);
    return myExpressionParser;
  }

  public FunctionParsing getFunctionParser() {
    // A new parser on every call here; the plug-in's context keeps one.
    return new FunctionParsing(this);
  }

  public ParsingScope emptyParsingScope() {
    return new ParsingScope();
  }

  public ParsingScope getScope() {
    return myScopes.peek();
  }

  public void pushScope(ParsingScope scope) {
    myScopes.push(scope);
  }

  public ParsingScope popScope() {
    return myScopes.pop();
  }
}
