/*
 * Extends the Python function parser so that Cython functions produce FUNCTION_DECLARATION and
 * NAME_DECL nodes and accept C-typed parameters, "..." ellipsis parameters, "not None" or "or
 * None" checks, and "?" or "*" placeholder defaults. A decorated cdef or cpdef declaration is
 * handed to the statement parser together with the Cython scope.
 */
package com.jetbrains.cython.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.cython.psi.elementTypes.CythonElementTypes;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.parsing.FunctionParsing;
import com.jetbrains.python.parsing.ParsingScope;

/**
 * @noinspection WeakerAccess
 */
public class CythonFunctionParsing extends FunctionParsing {
  public CythonFunctionParsing(CythonParsingContext context) {
    super(context);
  }

  @Override
  public CythonParsingContext getParsingContext() {
    return (CythonParsingContext)myContext;
  }

  @Override
  protected IElementType getFunctionType() {
    return CythonElementTypes.FUNCTION_DECLARATION;
  }

  @Override
  protected IElementType getNameType() {
    return CythonElementTypes.NAME_DECL;
  }

  /**
   * A bare keyword-only "*" is accepted with no node. A single-name parameter, "*args" or "**kw"
   * goes to the Python logic. Anything else up to the end token becomes an ELLIPSIS_DECL or a
   * NAMED_PARAMETER, such as "int x not None = 5".
   */
  @Override
  protected boolean parseParameter(IElementType endToken, boolean singleName) {
    if (isKeywordOnlyMarker(endToken)) {
      return true;
    }
    if (singleName || atAnyOfTokens(PyTokenTypes.MULT, PyTokenTypes.EXP)) {
      return super.parseParameter(endToken, singleName);
    }
    if (atToken(endToken)) {
      return false;
    }
    PsiBuilder.Marker parameterMarker = myBuilder.mark();

    if (atToken(PyTokenTypes.DOT)) {
      parseEllipsis();
      parameterMarker.done(CythonElementTypes.ELLIPSIS_DECL);
    }
    else {
      CythonDeclParsing nameDeclarator = getParsingContext().getDeclParser();
      nameDeclarator.parseBaseTypeDecl(true);
      nameDeclarator.parseNameDecl(false, false, false);
      // Accepts "not None" or "or None". "None" is matched either as its keyword token or as
      // identifier text.
      if (atAnyOfTokens(PyTokenTypes.NOT_KEYWORD, PyTokenTypes.OR_KEYWORD)) {
        nextToken();
        if (atToken(PyTokenTypes.NONE_KEYWORD) || atToken(PyTokenTypes.IDENTIFIER) && "None".equals(myBuilder.getTokenText())) {
          nextToken();
        }
        else {
          myBuilder.error("'None' expected");
        }
      }
      if (atToken(PyTokenTypes.EQ)) {
        nextToken();
        // A default of "?" or "*" is consumed as a placeholder instead of being parsed as an
        // expression.
        if (atAnyOfTokens(CythonTokenTypes.QUESTION, PyTokenTypes.MULT)) {
          nextToken();
        }
        else {
          getExpressionParser().parseSingleExpression(false);
        }
      }
      parameterMarker.done(CythonElementTypes.NAMED_PARAMETER);
    }
    return true;
  }

  @Override
  protected void parseDeclarationAfterDecorator(PsiBuilder.Marker dec, ParsingScope scope) {
    if (atAnyOfTokens(CythonTokenTypes.CDEF_KEYWORD, CythonTokenTypes.CPDEF_KEYWORD)) {
      // The decorated cdef path needs a CythonParsingScope, because parseCdefStatement takes that
      // type.
      assert scope instanceof CythonParsingScope;
      nextToken();
      getParsingContext().getStatementParser().parseCdefStatement(dec, (CythonParsingScope)scope);
    }
    else {
      super.parseDeclarationAfterDecorator(dec, scope);
    }
  }

  /**
   * True only for "*" followed directly by the end token or ",", as in "def f(a, *, b)". In that
   * case the star stays consumed; otherwise the lookahead is rolled back.
   */
  private boolean isKeywordOnlyMarker(IElementType endToken) {
    PsiBuilder.Marker m = myBuilder.mark();
    if (atToken(PyTokenTypes.MULT)) {
      nextToken();
      if (atAnyOfTokens(endToken, PyTokenTypes.COMMA)) {
        m.drop();
        return true;
      }
    }
    m.rollbackTo();
    return false;
  }

  /**
   * Expects three "." tokens. It stops at the first mismatch, so only one error is reported.
   */
  private void parseEllipsis() {
    final String message = "'...' expected";
    if (checkMatches(PyTokenTypes.DOT, message)) {
      if (checkMatches(PyTokenTypes.DOT, message)) {
        checkMatches(PyTokenTypes.DOT, message);
      }
    }
  }
}
