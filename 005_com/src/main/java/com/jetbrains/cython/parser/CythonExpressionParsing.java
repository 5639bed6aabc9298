/*
 * Extends the Python expression parser with Cython forms: address-of "&x", typecasts "<type>x",
 * "sizeof(type)", "new" expressions, and comprehension ranges of the form "from a by b". The type
 * parts of sizeof and typecasts are handed to the declaration parser taken from the shared parsing
 * context, always as a base type followed by an abstract declarator.
 */
package com.jetbrains.cython.parser;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.cython.psi.elementTypes.CythonElementTypes;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.parsing.ExpressionParsing;

/**
 * @noinspection WeakerAccess
 */
public class CythonExpressionParsing extends ExpressionParsing {
  public CythonExpressionParsing(CythonParsingContext context) {
    super(context);
  }

  @Override
  public CythonParsingContext getParsingContext() {
    return (CythonParsingContext)myContext;
  }

  @Override
  protected boolean parseUnaryExpression(boolean fromStarExpression) {
    // The Cython prefixes are checked before the base class. "new" falls through to the normal
    // unary parsing when no expression follows it, because parseNewExpression rolls back in that
    // case.
    if (atToken(PyTokenTypes.AND)) {
      parseAddressOfExpression(fromStarExpression);
      return true;
    }
    if (atToken(PyTokenTypes.LT)) {
      parseTypecastExpression(fromStarExpression);
      return true;
    }
    if (atToken(PyTokenTypes.IDENTIFIER) && "sizeof".equals(myBuilder.getTokenText())) {
      parseSizeofExpression();
      return true;
    }
    if (atToken(PyTokenTypes.IDENTIFIER) && "new".equals(myBuilder.getTokenText())) {
      if (parseNewExpression()) {
        return true;
      }
    }
    return super.parseUnaryExpression(fromStarExpression);
  }

  @Override
  protected void parseComprehensionRange(boolean inParens) {
    if (atToken(PyTokenTypes.IN_KEYWORD)) {
      nextToken();
      boolean isParsed;
      // Inside parentheses only an OR-test is parsed; otherwise a tuple may follow "in".
      if (inParens) {
        isParsed = parseORTestExpression(false, false);
      }
      else {
        isParsed = parseTupleExpression(false, false, true);
      }
      if (!isParsed) {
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
    } else {
      myBuilder.error("'in' or 'from' expected");
    }
  }

  /**
   * Parses "sizeof(type declarator)", for example "sizeof(int*)". An empty declarator is expected,
   * and both parentheses are checked.
   */
  private void parseSizeofExpression() {
    CythonDeclParsing nameDeclarator = getParsingContext().getDeclParser();
    PsiBuilder.Marker sizeofMarker = myBuilder.mark();
    nextToken();
    checkMatches(PyTokenTypes.LPAR, "'(' expected");
    nameDeclarator.parseBaseTypeDecl(false);
    nameDeclarator.parseNameDecl(true, false, false);
    checkMatches(PyTokenTypes.RPAR, "')' expected");
    sizeofMarker.done(CythonElementTypes.SIZEOF_EXPRESSION);
  }

  /**
   * Returns false and restores the position when no expression follows "new".
   */
  private boolean parseNewExpression() {
    PsiBuilder.Marker m = myBuilder.mark();
    nextToken();
    if (parseExpressionOptional()) {
      m.done(CythonElementTypes.NEW_EXPRESSION);
      return true;
    }
    m.rollbackTo();
    return false;
 }

  /**
   * Parses "<type>operand". An optional "?" may come before ">". The operand is parsed again as a
   * unary expression, so "<int><long>x" nests one cast inside another.
   */
  private void parseTypecastExpression(boolean fromStarExpression) {
    assertCurrentToken(PyTokenTypes.LT);
    PsiBuilder.Marker castMarker = myContext.getBuilder().mark();
    nextToken();
    CythonDeclParsing declParsing = getParsingContext().getDeclParser();
    declParsing.parseBaseTypeDecl(false);
    declParsing.parseNameDecl(true, false, false);
    if (atToken(CythonTokenTypes.QUESTION)) {
      nextToken();
    }
    checkMatches(PyTokenTypes.GT, "'>' expected");
    parseUnaryExpression(fromStarExpression);
    castMarker.done(CythonElementTypes.TYPECAST_EXPRESSION);
  }

  private void parseAddressOfExpression(boolean fromStarExpression) {
    assertCurrentToken(PyTokenTypes.AND);
    PsiBuilder.Marker addOfMarker = myContext.getBuilder().mark();
    nextToken();
    // The operand is itself a unary expression, so "&&x" would nest two ADDRESS_EXPRESSION nodes.
    parseUnaryExpression(fromStarExpression);
    addOfMarker.done(CythonElementTypes.ADDRESS_EXPRESSION);
  }
}
