/*
 * Extends the Python expression parser with Cython-only prefix forms: address-of with '&', casts
 * in angle brackets, sizeof, and new. The unary hook looks at the current token and hands each
 * form to a private helper. The helper opens a PsiBuilder marker, consumes its tokens and closes
 * the marker with a Cython element type. Any other token falls through to the inherited Python
 * rule. Type parts of casts and sizeof go to the declaration parser taken from the shared parsing
 * context, and comprehension ranges also accept a from/by form.
 */
package com.jetbrains.cython.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.cython.psi.elementTypes.CythonElementTypes;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.parsing.ExpressionParsing;

public class CythonExpressionParsing extends ExpressionParsing {
  public CythonExpressionParsing(CythonParsingContext context) {
    super(context);
  }

  @Override
  public CythonParsingContext getParsingContext() {
    // The cast holds because the only constructor takes a CythonParsingContext.
    return (CythonParsingContext)myContext;
  }

  @Override
  protected IElementType getReferenceType() {
    return CythonElementTypes.REFERENCE_EXPRESSION;
  }
      
  @Override
  protected boolean parseUnaryExpression(boolean stopOnCommaAsTupleArgument) {
    if (atToken(PyTokenTypes.AND)) {
      parseAddressExpression(stopOnCommaAsTupleArgument);
      return true;
    }
    if (atToken(PyTokenTypes.LT)) {
      parseTypecastExpression(stopOnCommaAsTupleArgument);
      return true;
    }

    // sizeof and new are matched as identifier text, so they stay usable as plain names elsewhere.
    if (atToken(PyTokenTypes.IDENTIFIER, "sizeof")) {
      parseSizeofExpression();
      return true;
    }

    if (atToken(PyTokenTypes.IDENTIFIER, "new")) {
      // When no expression follows 'new', the form is rolled back and a lone new is parsed as an
      // ordinary reference by the Python rule.
      if (parseNewExpression()) {
        return true;
      }
    }
    return super.parseUnaryExpression(stopOnCommaAsTupleArgument);
  }

  @Override
  protected void parseComprehensionRange(boolean fromUnparenthesizedTuple) {
    if (atToken(PyTokenTypes.IN_KEYWORD)) {
      nextToken();
      final boolean result;
      // An unparenthesized tuple stops at an OR-test, so a following comma ends the range instead
      // of building a tuple.
      if (fromUnparenthesizedTuple) {
        result = parseORTestExpression(false, false);
      }
      else {
        result = parseTupleExpression(false, false, true);
      }
      if (!result) {
        myBuilder.error("expression expected");
      }
    }
    else if (atToken(PyTokenTypes.FROM_KEYWORD)) {
      nextToken();
      parseExpression();
      if (atToken(CythonTokenTypes.BY_KEYWORD)) {
        nextToken();
        parseExpression();
      }
    }
    else {
      myBuilder.error("'in' or 'from' expected");
    }
  }



  private void parseSizeofExpression() {
    final CythonDeclParsing declParser = getParsingContext().getDeclParser();

    final PsiBuilder.Marker sizeofExpression = myBuilder.mark();
    nextToken();

    // checkMatches only reports a missing parenthesis and parsing goes on, so the marker is still
    // closed.
    checkMatches(PyTokenTypes.LPAR, "'(' expected");
    declParser.parseBaseTypeDecl(false);
    declParser.parseNameDecl(true, false, false);
    checkMatches(PyTokenTypes.RPAR, "')' expected");

    sizeofExpression.done(CythonElementTypes.SIZEOF_EXPRESSION);
  }


  private boolean parseNewExpression() {
    final PsiBuilder.Marker newExpr = myBuilder.mark();
    nextToken();

    if (parseExpressionOptional()) {
      newExpr.done(CythonElementTypes.NEW_EXPRESSION);
    }
    else {
      // rollbackTo rewinds to before 'new', so returning false lets the caller re-read it from the
      // same position.
      newExpr.rollbackTo();
      return false;
    }
    return true;
  }


  private void parseTypecastExpression(final boolean stopsAtComma) {
    assertCurrentToken(PyTokenTypes.LT);
    final PsiBuilder.Marker marker = myContext.getBuilder().mark();
    nextToken();

    final CythonDeclParsing declParser = getParsingContext().getDeclParser();
    declParser.parseBaseTypeDecl(false);
    declParser.parseNameDecl(true, false, false);

    // An optional '?' is consumed just before the closing '>'.
    if (atToken(CythonTokenTypes.QUESTION)) {
      nextToken();
    }

    checkMatches(PyTokenTypes.GT, "'>' expected");
    // The operand is parsed recursively, so <int><char*>x nests one cast node inside another.
    parseUnaryExpression(stopsAtComma);

    marker.done(CythonElementTypes.TYPECAST_EXPRESSION);
  }

  private void parseAddressExpression(final boolean stopsAtComma) {
    assertCurrentToken(PyTokenTypes.AND);
    PsiBuilder.Marker unaryExpr = myContext.getBuilder().mark();
    nextToken();
    // Recursion lets &&x or &<int>x nest inside the address node.
    parseUnaryExpression(stopsAtComma);
    unaryExpr.done(CythonElementTypes.ADDRESS_EXPRESSION);
  }


}
