/*
 * Extends Python expression parsing for Mako so that references are built as Mako reference
 * elements. When the Python rules cannot parse a primary expression, a substitution beginning at
 * SUBSTITUTION_START is parsed instead. The whole substitution is wrapped in one
 * EXPRESSION_SUBSTITUTION marker, and its content is parsed as a series of member expressions on
 * the shared builder and parsing context.
 */
package com.jetbrains.mako.parser;

import com.intellij.lang.SyntaxTreeBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.mako.MakoElementTypes;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.python.PythonProBundle;
import com.jetbrains.python.parsing.ExpressionParsing;
import com.jetbrains.python.parsing.ParsingContext;

public class MakoExpressionParsing extends ExpressionParsing {

  public MakoExpressionParsing(ParsingContext context) {
    super(context);
  }

  @Override
  protected IElementType getReferenceType() {
    return MakoElementTypes.REFERENCE;
  }

  @Override
  public boolean parsePrimaryExpression(boolean isTargetExpression) {
    // The Python rules are tried first, so a substitution is considered only after they fail. Once
    // it is parsed, true is returned even if the substitution logged an error.
    boolean result = super.parsePrimaryExpression(isTargetExpression);
    if (!result) {
      IElementType firstToken = myBuilder.getTokenType();
      if (firstToken == MakoTokenTypes.SUBSTITUTION_START) {
        parseSubstitution();
        return true;
      }
    }
    return result;
  }

  /**
   * Expects the builder to be positioned at SUBSTITUTION_START, because the first advanceLexer
   * consumes that token without checking it.
   */
  public void parseSubstitution() {
    SyntaxTreeBuilder.Marker expressionSubstitution = myBuilder.mark();
    myBuilder.advanceLexer();
    // Parses member expressions until SUBSTITUTION_END or end of input. The first failed
    // expression records an error and stops the loop.
    while (!myBuilder.eof() && myBuilder.getTokenType() != MakoTokenTypes.SUBSTITUTION_END) {
      ExpressionParsing expressionParser = myContext.getExpressionParser();
      ParsingContext parsingContext = getParsingContext();
      // An empty scope is pushed for each expression, and popScope runs before the result check so
      // that push and pop stay paired even when parsing fails.
      parsingContext.pushScope(parsingContext.emptyParsingScope());
      boolean result = expressionParser.parseMemberExpression(false);
      parsingContext.popScope();
      if (!result) {
        myBuilder.error(PythonProBundle.message("mako.end.of.substitution.expected"));
        break;
      }
    }
    // Normally consumes SUBSTITUTION_END. After an error it consumes whatever token stopped the
    // parse, so the marker still closes over it.
    myBuilder.advanceLexer();
    expressionSubstitution.done(MakoElementTypes.EXPRESSION_SUBSTITUTION);
  }
}
