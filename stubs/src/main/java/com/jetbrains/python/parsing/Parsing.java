// Stand-in for the IDE host (the Python plug-in): the base of the Python parsers: the context, its builder, and the
// helpers they share.
package com.jetbrains.python.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.python.PythonLanguage;

public class Parsing {
  protected final ParsingContext myContext;
  protected final PsiBuilder myBuilder;

  protected Parsing(ParsingContext context) {
    myContext = context;
    myBuilder = context.getBuilder();
  }

  public ParsingContext getParsingContext() {
    return myContext;
  }

  protected IElementType getReferenceType() {
    return com.jetbrains.python.PyElementTypes.REFERENCE_EXPRESSION;
  }

  protected boolean atToken(IElementType type) {
    return myBuilder.getTokenType() == type;
  }

  protected boolean matchToken(IElementType type) {
    if (myBuilder.getTokenType() != type) return false;
    myBuilder.advanceLexer();
    return true;
  }

  protected boolean checkMatches(IElementType type, String message) {
    if (matchToken(type)) return true;
    myBuilder.error(message);
    return false;
  }

  protected boolean atToken(IElementType type, String tokenText) {
    return myBuilder.getTokenType() == type && tokenText.equals(myBuilder.getTokenText());
  }

  protected boolean atAnyOfTokens(IElementType... types) {
    IElementType current = myBuilder.getTokenType();
    for (IElementType type : types) {
      if (current == type) return true;
    }
    return false;
  }

  protected void nextToken() {
    myBuilder.advanceLexer();
  }

  protected void assertCurrentToken(IElementType type) {
    assert myBuilder.getTokenType() == type;
  }

  /** The current token as a node of its own of the given type. */
  protected static void buildTokenElement(IElementType type, PsiBuilder builder) {
    PsiBuilder.Marker marker = builder.mark();
    builder.advanceLexer();
    marker.done(type);
  }

  protected ExpressionParsing getExpressionParser() {
    return myContext.getExpressionParser();
  }

  public StatementParsing getStatementParser() {
    return myContext.getStatementParser();
  }

  protected FunctionParsing getFunctionParser() {
    return myContext.getFunctionParser();
  }

  /** Whether the token is no Python token (e.g. the template's own around Python code), where Python code ends. */
  protected boolean atForeignToken() {
    IElementType type = myBuilder.getTokenType();
    return type == null || type.getLanguage() != PythonLanguage.INSTANCE;
  }
}
